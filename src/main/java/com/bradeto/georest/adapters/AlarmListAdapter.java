/*
 * Feeds a list view with one row per alarm from the static ViewAlarmsFromSetAlarms.alarmHolders
 * list, which getCount, getView and the delete dialog all read and change directly. Each row is
 * tinted from a cycle of colours and shows how far or how long before arrival the alarm fires. Its
 * delete icon opens a confirmation dialog. Confirming removes the alarm from the database and from
 * the shared list, redraws the list, and may deactivate destinations when the current location has
 * nothing left.
 */
package com.bradeto.georest.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.bradeto.georest.ViewAlarmsFromSetAlarms;
import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.AlarmHolder;

public class AlarmListAdapter extends BaseAdapter 
{
	Context mContext;
	LayoutInflater mInflater;
	int[] list_colors;
	/**
	 * Scratch slot for the colour index of the row being drawn; every getView call overwrites it,
	 * so it carries nothing from one row to the next.
	 */
	int index;
	GeoRestDb db;
	public AlarmListAdapter(Context context)
	{
		this.mContext = context;
		db=new GeoRestDb(mContext);
		this.mInflater = LayoutInflater.from(mContext);
		Resources res = mContext.getResources();
		list_colors = res.getIntArray(R.array.list_colors);
		 index = 0;	}

	@Override
	public int getCount()
	{
		 return ViewAlarmsFromSetAlarms.alarmHolders.size();	
	}

	/**
	 * Returns null and 0 because rows are read straight from the shared alarm list by position, so
	 * no item object or id is exposed.
	 */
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
	            view = mInflater.inflate(R.layout.alarm_list_layout, parent, false);
	            holder = new ListHolder();
	            holder.mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
	            holder.title = (TextView) view.findViewById(R.id.title);
	            holder.delete = (ImageView) view.findViewById(R.id.delete);
	            holder.title.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/DINVK-Bold_9.ttf"));
	            view.setTag(holder);
	     } 
		 else 
		 {
			 holder = (ListHolder) view.getTag();
	     }
		 final AlarmHolder alarm = ViewAlarmsFromSetAlarms.alarmHolders.get(position);
		 
		 // Both branches give position modulo 3, so colours repeat every three rows: position 4
		 // uses list_colors[1]. The colour array must hold at least three entries.
		 if(position<=2)
			 index = position;
		 else
			 index = position % 3;
		 
		 holder.mainLayout.setBackgroundColor(list_colors[index]);
		 // An isMileBased value of 1 selects the mile figure and any other value the minute
		 // figure; row 2 with 5 miles reads "Alarm3 : 5 mile(s) away".
		 String str = (alarm.getIsMileBased()==1)?(alarm.getMilesBeforeArrival()+" mile(s) away"):(alarm.getMinutesBeforeArrival()+" minute(s) away");
		 holder.title.setText("Alarm"+(position+1)+" : " +str);
		 holder.delete.setOnClickListener(new View.OnClickListener()
		 {
			
			@Override
			public void onClick(View v)
			{
				showConfirmDialog(position);		
			}
		});
		 return view;
	}
	private class ListHolder
	{
		RelativeLayout mainLayout;
		TextView title;
		ImageView delete;
	}
	private void showConfirmDialog(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Do you want to remove this alarm?")
		       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	  // The alarm id is read from the list entry before that entry is removed, so
		        	  // the database row and the list item deleted are the same alarm.
		        	  db.deleteAlarmFromAlarmId(ViewAlarmsFromSetAlarms.alarmHolders.get(position).getAlarmId());
		           	ViewAlarmsFromSetAlarms.alarmHolders.remove(position);
		           			refreshList();
		           			// Destinations are deactivated only when the current locationId has
		           			// neither alarms nor messages left in the database.
		           			if(db.getAlarms(ViewAlarmsFromSetAlarms.locationId).size()==0)
         	{
         		if(db.getMessages(ViewAlarmsFromSetAlarms.locationId).size()==0)
         		{
         			db.deactivateAllDestination();
         			
         	}
         }
		           }
		       })
		       .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int id) 
		           {
		               // User cancelled the dialog
		           }
		       });
		// Create the AlertDialog object and show it
		Dialog d = builder.create();
		d.show();
	}
	private void refreshList()
	{
		notifyDataSetChanged();
	}
}
