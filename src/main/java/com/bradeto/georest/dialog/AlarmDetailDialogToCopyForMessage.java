/*
 * Shows a dialog with no title that lists the alarms for the hosting screen's current location,
 * lets the user tick any of them, and hands the ticked alarms back to that screen for contact
 * selection. onCreate loads the alarms from the database and binds an inner adapter. Each row's
 * click handler toggles its checkbox and keeps selectedPositions in step, and the OK handler turns
 * those positions back into alarm objects. The context passed in must be the SetAlarm screen,
 * because it supplies the location id and receives the result.
 */
package com.bradeto.georest.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeto.georest.AppUtil;
import com.bradeto.georest.R;
import com.bradeto.georest.SetAlarm;
import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.AlarmHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AlarmDetailDialogToCopyForMessage extends Dialog implements
android.view.View.OnClickListener{
	Context  mContext;
	ListView alarmList;
	TextView ok,cancel;
	ArrayList<AlarmHolder>alarms;
	List<Boolean> isSelected;
	/**
	 * Positions of ticked rows in the order they were ticked; it drives both the checkbox state on
	 * rebind and the result built on OK.
	 */
	ArrayList<Integer> selectedPositions;
	GeoRestDb db;
	public AlarmDetailDialogToCopyForMessage(Context context) {
		super(context);
		this.mContext=context;
		
		
	}
	
	@SuppressLint("UseValueOf")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_detail_dialog_to_copy_for_message);
		db=new GeoRestDb(mContext);
		alarmList=(ListView)findViewById(R.id.alarmList);
		ok=(TextView)findViewById(R.id.ok);
		cancel=(TextView)findViewById(R.id.cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		alarms=db.getAlarms(((SetAlarm)mContext).locationId);
		// Builds a list of alarms.size() null entries, then fills every entry with true.
		isSelected=new ArrayList<Boolean>(Arrays.asList(new Boolean[alarms.size()]));
		Collections.fill(isSelected, new Boolean(true));
		selectedPositions=new ArrayList<Integer>();
		alarmList.setAdapter(new AlarmListAdapter());
 		
	}
	
	private class AlarmListAdapter extends BaseAdapter{
		LayoutInflater inflater;
		@Override
		public int getCount() {
			return alarms.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListHolder holder=null;
			if(convertView==null){
				holder=new ListHolder();
				inflater=LayoutInflater.from(mContext);
				convertView=inflater.inflate(R.layout.alarm_message_list_layout, parent, false);
				holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkBox);
				holder.title=(TextView)convertView.findViewById(R.id.title);
				holder.title.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/DINVK-Bold_9.ttf"));
				convertView.setTag(holder);
			}
			else{
				holder=(ListHolder)convertView.getTag();
			}
			AlarmHolder alarm=alarms.get(position);
			
			// An isMileBased value of 1 picks the miles text, and any other value picks the
			// minutes text; for example, 2.5 miles reads "Alert Me When I Am 2.5 Mile(s) Away"
			// with the number tinted.
			Spanned msg=alarm.getIsMileBased()==1?
					Html.fromHtml("<font color=\"#991bbc9b\">"+alarm.getMilesBeforeArrival()+"</font>"+
							" Mile(s) Away"):
						Html.fromHtml("<font color=\"#991bbc9b\">"+alarm.getMinutesBeforeArrival()+"</font>"+
								" Minute(s) Away");
			holder.title.setText(TextUtils.concat("Alert Me When I Am ", msg));
			
			// Rows are recycled, so the checkbox state is reset from selectedPositions on every
			// bind. Otherwise a reused row would keep the previous row's tick.
			if(selectedPositions.contains(position)){
				holder.checkBox.setChecked(true);
			}
			else{
				holder.checkBox.setChecked(false);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb=(CheckBox)v.findViewById(R.id.checkBox);
					cb.setChecked(!cb.isChecked());
				
					isSelected.set(position, !cb.isChecked());
					
					if(cb.isChecked()){
						selectedPositions.add(position);
					}
					else if(selectedPositions.contains(position)){
						// Finds the slot that holds this position and removes by that int slot,
						// because remove(position) would treat the position as a list index.
						int index=selectedPositions.indexOf(position);
						if(index>-1){
							selectedPositions.remove(index);
						}
					}
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's views on its tag, so findViewById and font loading run only when a new row is
	 * inflated.
	 */
	private class ListHolder{
		TextView title;
		CheckBox checkBox;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ok:
			// With nothing ticked, the dialog stays open and shows a prompt instead.
			if(selectedPositions.size()>0){
				ArrayList<AlarmHolder> alarmHolders=new ArrayList<>();
				// Result order follows tap order, not list order.
				for (int index : selectedPositions) {
					alarmHolders.add(alarms.get(index));
				}
				((SetAlarm)mContext).showContactSelection(alarmHolders);
				dismiss();
			}
			else{
				AppUtil.showMsg("Pelase select message", mContext);
			}
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
		
	}
	
}
