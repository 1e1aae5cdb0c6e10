/*
 * Feeds a list view with the contacts picked on one of two screens. The constructor flag selects
 * the static contact list of SendTextMessage when true and that of CopyAlarmToMessage when false,
 * and every count, read and removal goes to that list. Each row shows a contact's name and number
 * on a colour that repeats every three rows. Tapping a row's cancel icon removes that contact from
 * the chosen list and redraws the list.
 */
package com.bradeto.georest.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradeto.georest.CopyAlarmToMessage;
import com.bradeto.georest.R;
import com.bradeto.georest.SendTextMessage;
import com.bradeto.georest.holders.ContactHolder;

public class ContactListAdpater extends BaseAdapter 
{
	Context mContext;
	LayoutInflater mInflater;
	int[] list_colors;
	int index;
	/**
	 * Fixed at construction; decides which static contact list every method uses.
	 */
	boolean isSendTextMsg;
	public ContactListAdpater(Context context,boolean isSendTextMsg)
	{
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.isSendTextMsg= isSendTextMsg;
		Resources res = mContext.getResources();
		list_colors = res.getIntArray(R.array.list_colors);
		 index = 0;	}

	@Override
	public int getCount()
	{
		return isSendTextMsg?SendTextMessage.contacts.size():CopyAlarmToMessage.contacts.size();
		
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ListHolder holder = null;
		View view = convertView;
		 if (view == null) 
		 {		            
			 holder = new ListHolder();
	           view = mInflater.inflate(R.layout.contact_list_layout, parent, false);
	            holder.mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
	            holder.name = (TextView) view.findViewById(R.id.name);
	            holder.number = (TextView) view.findViewById(R.id.number);
	            holder.cancel = (ImageView) view.findViewById(R.id.cancel);
	            // Typefaces are loaded from the assets only when a row view is first inflated;
	            // recycled views keep theirs through the holder tag.
	            holder.name.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/DINVK-Bold_9.ttf"));
	            holder.number.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/DINVK-Medium_9.ttf"));
	            view.setTag(holder);
	     } 
		 else 
		 {
			 holder = (ListHolder) view.getTag();
	     }
		 
		 // Same as position modulo 3, so position 5 takes list_colors[2]; the colour array needs
		 // at least three entries.
		 if(position<=2)
			 index = position;
		 else
			 index = position % 3;
		 
		 holder.mainLayout.setBackgroundColor(list_colors[index]);
		 ContactHolder contact;
		 if(isSendTextMsg)
			 contact = SendTextMessage.contacts.get(position); 
		 else
			 contact= CopyAlarmToMessage.contacts.get(position);
		 holder.name.setText(contact.getName());
		 holder.number.setText(contact.getNumber());
		holder.cancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(isSendTextMsg)
				{
					SendTextMessage.contacts.remove(position);
					// SendTextMessage.setListViewHeight is called only in send-text mode, after
					// the removal and before the adapter is notified.
					SendTextMessage.setListViewHeight();
				}
				else
				{
					CopyAlarmToMessage.contacts.remove(position);
				}
				notifyDataSetChanged();
			}
		});
		 return view;
	}
	private class ListHolder
	{
		RelativeLayout mainLayout;
		TextView name;
		TextView number;
		ImageView cancel;
	}
}
