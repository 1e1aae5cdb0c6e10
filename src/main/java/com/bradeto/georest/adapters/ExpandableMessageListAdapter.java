/*
 * Backs an expandable list of saved messages from the static ViewMessageFromSetMessages.messages
 * list, with one group per message. A message with a single recipient names that recipient in its
 * group row and has no child. A message with two or more recipients gets exactly one child row
 * that lists every recipient name. Group and child rows take their colours by group position from
 * two parallel colour arrays. Deleting is handed to the hosting screen, which must be a
 * ViewMessageFromSetMessages because the context is cast to it.
 */
package com.bradeto.georest.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradeto.georest.R;
import com.bradeto.georest.ViewMessageFromSetMessages;
import com.bradeto.georest.holders.ContactHolder;
import com.bradeto.georest.holders.GeoRestMessage;

import java.util.ArrayList;

public class ExpandableMessageListAdapter extends BaseExpandableListAdapter 
{
	Context mContext;
	LayoutInflater mInflater;
	int[] list_colors;
	/**
	 * Second colour array, used only for child rows and indexed the same way as list_colors.
	 */
	int[] list_colorsT;
	int index;
	public ExpandableMessageListAdapter(Context context)
	{
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		Resources res = mContext.getResources();
		list_colors = res.getIntArray(R.array.list_colors);
		list_colorsT = res.getIntArray(R.array.list_colorsT);
		 index = 0;	}
	@Override
	public int getGroupCount() 
	{
		return ViewMessageFromSetMessages.messages.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		int cnt = ViewMessageFromSetMessages.messages.get(groupPosition).getContacts().size();
		// Zero or one recipient gives no child. Any larger count still gives one child, because
		// getChildView packs every name into a single row, so three recipients give one child.
		return (cnt ==1 || cnt ==0)?0:1;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return ViewMessageFromSetMessages.messages.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return ViewMessageFromSetMessages.messages.get(groupPosition).getContacts().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return ViewMessageFromSetMessages.messages.get(groupPosition).getMessageId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		return ViewMessageFromSetMessages.messages.get(groupPosition).getContacts().get(childPosition).getId();
	}

	@Override
	public boolean hasStableIds()
	{
		// False tells the list widget not to rely on group and child ids staying the same across
		// data changes.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		ParentListHolder holder = null;
		View view = convertView;
		 if (view == null)
		 {		            
			 holder = new ParentListHolder();
	           view = mInflater.inflate(R.layout.message_list_layout_expandable, parent, false);
	            holder.mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
	            holder.expand = (ImageView) view.findViewById(R.id.expand);
	            holder.delete = (ImageView) view.findViewById(R.id.delete);
	            holder.message = (TextView) view.findViewById(R.id.message);
	            holder.status = (TextView) view.findViewById(R.id.status);
	            holder.message.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/DINVK-Bold_9.ttf"));
	            holder.status.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/DINVK-Medium_9.ttf"),Typeface.ITALIC);
	            view.setTag(holder);
	     } 
		 else 
		 {
			 holder = (ParentListHolder) view.getTag();
	     }
		 
		 if(groupPosition<=2)
			 index = groupPosition;
		 else
			 index = groupPosition % 3;
		 
		 holder.mainLayout.setBackgroundColor(list_colors[index]);
		 GeoRestMessage msg = ViewMessageFromSetMessages.messages.get(groupPosition);
		 // With exactly one recipient the row reads To, that recipient's name, a colon and the
		 // text. Otherwise only the text is shown, and the names appear in the child row.
		 if(msg.getContacts().size()==1)
		 {
			 holder.message.setText("To "+msg.getContacts().get(0).getName()+" : "+msg.getMessage());
		 }
		 else
		 {
			 holder.message.setText(msg.getMessage());
		 }
		 // An isMileBased value of 1 shows the mile figure and any other value the minute figure.
		 String str = (msg.getIsMileBased()==1)?(msg.getMilesBeforeArrival()+" mile(s) away"):(msg.getMinutesBeforeArrival()+" minute(s) away");
		 holder.status.setText(str);
		 holder.delete.setOnClickListener(new View.OnClickListener()
		 {
			
			// The dialog and the removal live in the host activity; the adapter only passes the
			// group position.
			@Override
			public void onClick(View v)
			{
				((ViewMessageFromSetMessages) mContext).showDeleteConfirmDialog(groupPosition);			
			}
		});
		 return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		ChildListHolder holder = null;
		View view = convertView;
		 if (view == null) 
		 {		            
			 holder = new ChildListHolder();
	           view = mInflater.inflate(R.layout.contact_list_layout_expandable, parent, false);
	           holder.mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
	            holder.name = (TextView) view.findViewById(R.id.name);
	            holder.number = (TextView) view.findViewById(R.id.number);
	            holder.name.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/DINVK-Bold_9.ttf"));
	            holder.number.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/DINVK-Medium_9.ttf"));
	            view.setTag(holder);
	     } 
		 else 
		 {
			 holder = (ChildListHolder) view.getTag();
	     }
		 // Picks the same colour slot as the parent group so a child matches its group; group 7
		 // uses list_colorsT[1].
		 if(groupPosition<=2)
			 index = groupPosition;
		 else
			 index = groupPosition % 3;
			
		 GeoRestMessage message = ViewMessageFromSetMessages.messages.get(groupPosition);
		 ArrayList<ContactHolder> contactHolders =message.getContacts();
		 int cnt = 0;
		 // childPosition is ignored: names are joined in recipient order into one line, so
		 // recipients A, B and C give "To : A, B, C".
		 for(ContactHolder contact:contactHolders)
		 {
			if(cnt ==0)
			{
				holder.name.setText("To : "+contact.getName());
			}
			else
			{
				holder.name.setText(holder.name.getText()+", "+contact.getName());
			}
		 	cnt++;
		}
		holder.mainLayout.setBackgroundColor(list_colorsT[index]);
		 return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Child rows only display recipients and cannot be selected.
		return false;
	}
	private class ParentListHolder
	{
		RelativeLayout mainLayout;
		ImageView expand;
		ImageView delete;
		TextView message;
		TextView status;
	}
	private class ChildListHolder
	{
		RelativeLayout mainLayout;
		TextView name;
		TextView number;
	}
}
