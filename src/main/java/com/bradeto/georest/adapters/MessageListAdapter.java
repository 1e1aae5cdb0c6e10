/*
 * Feeds a plain list of messages, one row per message, from one of two static lists chosen at
 * construction. It uses ViewMessageFromSetMessages.messages when showDelete is true and
 * ViewMessage.messages when it is false. Each row repeats the message once per recipient, each on
 * its own line, on a colour that repeats every three rows. With showDelete false the delete icon
 * is hidden; with it shown, a tap passes the row position to the host screen's delete dialog.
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

import com.bradeto.georest.R;
import com.bradeto.georest.ViewMessage;
import com.bradeto.georest.ViewMessageFromSetMessages;
import com.bradeto.georest.holders.ContactHolder;
import com.bradeto.georest.holders.GeoRestMessage;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter 
{
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Besides showing or hiding the delete icon, this flag picks the data source for getCount and
	 * getView.
	 */
	boolean showDelete = true;
	int index = 0;
	int[] list_colors;
	public MessageListAdapter(boolean showDelete,Context context)
	{
		this.showDelete = showDelete;
		this.mContext = context;
		Resources res = mContext.getResources();
		list_colors = res.getIntArray(R.array.list_colors);
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount()
	{
		return showDelete?ViewMessageFromSetMessages.messages.size():ViewMessage.messages.size();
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
	           view = mInflater.inflate(R.layout.message_list_adapter_layout, parent, false);
	            holder.mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
	            holder.message = (TextView) view.findViewById(R.id.message);
	            holder.delete = (ImageView) view.findViewById(R.id.delete);
	            holder.message.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/DINVK-Bold_9.ttf"));
	            // Hiding happens only at inflation, so recycled rows keep the visibility they were
	            // first given.
	            if(!showDelete)
	            	holder.delete.setVisibility(View.GONE);
	            view.setTag(holder);
	     } 
		 else 
		 {
			 holder = (ListHolder) view.getTag();
	     }
		 if(position<=2)
			 index = position;
		 else
			 index = position % 3;
		 
		 holder.mainLayout.setBackgroundColor(list_colors[index]);
		
		 GeoRestMessage geoRestMessage=showDelete?ViewMessageFromSetMessages.messages.get(position):ViewMessage.messages.get(position);
		 ArrayList<ContactHolder> contactHolders =geoRestMessage.getContacts();
		 int cnt = 0;
			// Each recipient adds a line made of To, the name, a colon and the message text, so
			// two recipients give two lines with the same text.
			for(ContactHolder contact:contactHolders)
			{
				if(cnt ==0)
				{
					holder.message.setText("To "+contact.getName()+" : "+geoRestMessage.getMessage());
				}
				else
				{
					holder.message.setText(holder.message.getText()+"\nTo "+contact.getName()+" : "+geoRestMessage.getMessage());
				}
				cnt++;
			}
		holder.delete.setOnClickListener(new View.OnClickListener()
		{
			
			// The context is cast to ViewMessageFromSetMessages, so this listener works only when
			// the adapter lives in that activity; with showDelete false the icon is hidden and
			// cannot be tapped.
			@Override
			public void onClick(View v)
			{
				((ViewMessageFromSetMessages) mContext).showDeleteConfirmDialog(position);			
			}
		});
		 return view;
	}
	private class ListHolder
	{
		RelativeLayout mainLayout;
		TextView message;
		ImageView delete;
	}
}
