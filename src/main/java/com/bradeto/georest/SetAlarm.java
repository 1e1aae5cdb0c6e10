/*
 * Lets the user add one or more distance or time alarms for a destination through a small dialog,
 * then move on to the next step. Each add activates the destination, inserts an active alarm row,
 * reloads the static alarmHolders list from the database and starts the periodic location alarm.
 * Proceed needs at least one stored alarm. RemainderType 1 then jumps to the arrival screen, while
 * 3 asks whether the same alarms should drive text messages, which leads either to copying them
 * into messages or to the SetMessages screen. Home offers to end the journey once alarms exist.
 */
package com.bradeto.georest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.dialog.AlarmDetailDialogToCopyForMessage;
import com.bradeto.georest.holders.AlarmHolder;
import com.bradeto.georest.holders.DLocationHolder;
import com.bradeto.georest.receiver.LocationBroadCastReceiverSwitch;
import com.bradeto.georest.table.fields.DLocation;

import java.util.ArrayList;

public class SetAlarm extends ActionBarActivity implements View.OnClickListener{

	
	Button showAddedAlarms;
	RelativeLayout proceedLayout;
	Button proceed;
	ImageView next;
    GeoRestDb db;
    /**
     * Replaced by a fresh empty list in onCreate and by a database reload after each added alarm;
     * it is public and static, so other classes can read it.
     */
    public static ArrayList<AlarmHolder> alarmHolders;
    public static  ArrayList<AlarmHolder> selectedAlarmsForMessage;
    TextView minuteUnderline;
    TextView mileUnderline;
    
    TextView txtMinutes;
    TextView txtMiles;
    TextView alertText;
    TextView home;
    /**
     * Local codes passed to showAlarmDialog. They are not the MessageType codes that
     * SendTextMessage reads, where 2 means minutes.
     */
    private final int  TIME_BASED = 1;
    private final int  MILE_BASED = 2;
    /**
     * Decides what proceed does: 1 and 3 are handled, and with any other value proceed does
     * nothing once alarms exist.
     */
    int REMAINDER_TYPE;
    /**
     * Stays 0 when the extra is missing; adding an alarm needs it positive, and ending the journey
     * needs it non-zero.
     */
    public long locationId = 0;
    
    double latitude;
    double longitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarms);
		getSupportActionBar().hide();
		showAddedAlarms =(Button)findViewById(R.id.showAddedAlarms);
		proceedLayout =(RelativeLayout)findViewById(R.id.proceedLayout);
		proceed = (Button)findViewById(R.id.proceed);
		next=(ImageView)findViewById(R.id.next);
		minuteUnderline=(TextView)findViewById(R.id.minuteUnderline);
		mileUnderline=(TextView)findViewById(R.id.mileUnderline);
		
		txtMinutes=(TextView)findViewById(R.id.txtMinutes);
		txtMiles=(TextView)findViewById(R.id.txtMiles);
		alertText = (TextView)findViewById(R.id.alertText);
		home = (TextView)findViewById(R.id.home);
		home.setOnClickListener(this);
		

		
		showAddedAlarms.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DINVK-Medium_9.ttf"));
		txtMiles.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DINVK-Medium_9.ttf"));
		txtMinutes.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DINVK-Medium_9.ttf"));
		
		db=new GeoRestDb(this);
		Intent i = getIntent();
		if(i!=null)
		{
			REMAINDER_TYPE=i.getIntExtra("RemainderType", 0);
			locationId=i.getLongExtra("LocationId", 0);
			
			if(locationId!=0)
			{
				DLocationHolder d = db.getLocationFromId(locationId);
				latitude=Double.parseDouble(d.getLatitude());
				longitude=Double.parseDouble(d.getLongitude());
			}
		}
		
	    alarmHolders = new ArrayList<AlarmHolder>();
		showAddedAlarms.setOnClickListener(this);
		proceedLayout.setOnClickListener(this);
		proceed.setOnClickListener(this);
		next.setOnClickListener(this);
		minuteUnderline.setOnClickListener(this);
		mileUnderline.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		CheckConnectionAndService checker=new CheckConnectionAndService(this);
		checker.checkForLocationService();
	}

	/**
	 * ALARM_TYPE is TIME_BASED or MILE_BASED and picks the hint, the error texts and which amount
	 * is stored.
	 */
	private void showAlarmDialog(final int ALARM_TYPE)
	{
		final Dialog mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.alarm_dialog);
		
		final EditText mileOrTime = (EditText) mDialog.findViewById(R.id.mileOrMinute);
		final TextView cancel = (TextView) mDialog.findViewById(R.id.cancel);
		final TextView add = (TextView) mDialog.findViewById(R.id.add);
		mileOrTime.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DINVK-Medium_9.ttf"));
		cancel.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DINVK-Bold_9.ttf"));
		add.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DINVK-Bold_9.ttf"));
		
		// Back and outside taps do not close the dialog, so it closes only through Cancel or a
		// successful Add.
		mDialog.setCancelable(false);
		
		mileOrTime.setHint(ALARM_TYPE == TIME_BASED ? "Minutes away from Destination" : " Mile(s) away from Destination");
		
		mDialog.show();
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		add.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				
				String timeOrMileValue = mileOrTime.getText().toString().trim();
				// Empty or invalid input shows a message and leaves the dialog open for another
				// try.
				if(timeOrMileValue.equals(""))
				{
					AppUtil.showMsg(ALARM_TYPE == TIME_BASED ? "Please enter minute(s) before destination" : "Please enter mile(s) before destination", SetAlarm.this);
				}
				else if(!AppUtil.isValidTimeOrMileValue(timeOrMileValue, ALARM_TYPE == TIME_BASED))
				{
					AppUtil.showMsg(ALARM_TYPE == TIME_BASED ? "Please enter whole minute(s) before destination" : "Please enter a number of mile(s) before destination", SetAlarm.this);
				}
				else
				{
					// Without a positive destination id, valid input is ignored and the dialog
					// stays open.
					if(locationId > 0)
					{
						db.activateDestination(locationId);
					AlarmHolder alarm = new AlarmHolder();
					alarm.setLocationId(locationId);
					switch (ALARM_TYPE){
					case TIME_BASED:
						alarm.setIsTimeBased(1);
						alarm.setIsMileBased(0);
						// Minutes were checked to be a whole number for Integer.parseInt. Miles
						// below may have decimals.
						alarm.setMinutesBeforeArrival(Integer.parseInt(timeOrMileValue));
						alarm.setMilesBeforeArrival(0);
						alarm.setMessage("Calculating time");
						break;
						
					case MILE_BASED:
						alarm.setIsTimeBased(0);
						alarm.setIsMileBased(1);
						alarm.setMinutesBeforeArrival(0);
						// Example: '1.5' is stored as 1.5 miles, with minutes stored as 0.
						alarm.setMilesBeforeArrival(Float.parseFloat(timeOrMileValue));
						alarm.setMessage("Calculating distance");
						break;
					}
					alarm.setIsActive(1);
						db.insertAlarm(alarm);
						// Reloads the full list for this destination instead of appending, so the
						// list matches the stored rows.
						alarmHolders = db.getAlarms(locationId);
						
						// Started again after every add.
						LocationBroadCastReceiverSwitch broadcast = new LocationBroadCastReceiverSwitch(SetAlarm.this);
						broadcast.startPeriodicAlarm();
					mDialog.dismiss();
					AppUtil.showMsg("Alarm added successfully", SetAlarm.this);
					// The prompt changes to invite more alarms; only proceed leaves the screen.
					alertText.setText("Add another Alarm?");
					}
				}
			}
		});
	}
	
	/**
	 * Opens CopyAlarmToMessage with the given alarms and the destination id; it is public and
	 * takes its list as an argument.
	 */
	public void showContactSelection(ArrayList<AlarmHolder> alarms){	
		Intent intent = new Intent(SetAlarm.this, CopyAlarmToMessage.class);
		intent.putExtra(CopyAlarmToMessage.KEY_ALARMS, alarms);
		intent.putExtra("LocationId", locationId);
		startActivity(intent);
	}
	
	/**
	 * Two or more alarms open a dialog to choose from, and a single alarm goes straight to contact
	 * selection; proceed only gets here with at least one stored alarm.
	 */
	private void showMessageSelectionDialog(){
		ArrayList<AlarmHolder> alarms = db.getAlarms(locationId);
		if(alarms.size() > 1){
			AlarmDetailDialogToCopyForMessage dialog = new AlarmDetailDialogToCopyForMessage(SetAlarm.this);
			dialog.show();
		}else{
			showContactSelection(alarms);
		}
	}
	
	private void showCopyAlarmDialog(){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Do you want to use the same Alarms to send your text messages?")
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   showMessageSelectionDialog();
				           }
				       })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // On No, the user writes messages separately, and RemainderType 3
				        	   // is passed along again.
				        	   startActivity(new Intent(SetAlarm.this, SetMessages.class).putExtra("RemainderType", 3).putExtra("LocationId", locationId));
				           }
				       });
				// Create the AlertDialog object and show it
				AlertDialog d = builder.create();
				d.show();
	}
	
	private void proceed()
	{
		 // Counts the stored alarms rather than alarmHolders, so alarms saved earlier for this
		 // destination also count.
		 if(db.getAlarms(locationId).size() > 0)
		 {
			 	if(REMAINDER_TYPE == 1){
			 		Intent i=new Intent(SetAlarm.this,EstimatedTimeForArrival.class);
				// Clearing the task keeps Back from returning to the alarm setup.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.putExtra("LocationId", locationId);
				startActivity(i);
		 }
		 else if(REMAINDER_TYPE == 3){
			 showCopyAlarmDialog();
		 }
	}
	else
		 AppUtil.showMsg("Please add alarm to proceed", SetAlarm.this);
	}
	private void showEndJourneyAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to end this journey?")
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Only a known destination is ended; with id 0, Yes does nothing.
		        	   if(locationId!=0)
		        	   {
		        		   db.setLocationStatus(locationId, DLocation.STATUS_COMPLETED);
		        		   // These calls take no id, so they are not limited to this destination.
		        		   deactivateAll();
		        		   Intent i = new Intent(SetAlarm.this, MainActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("DISPLAY_ADDRESS_FORM", true);
							startActivity(i);
							finish();
		        	   }
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               // User cancelled the dialog
		        	   
		           }
		       });
		// Create the AlertDialog object and show it
		AlertDialog d = builder.create();
		d.show();
		
	}
	
	private void deactivateAll(){
		db.deactivateAllDestination();
		db.deactivateAllAlarms();
		db.deactivateAllMessages();
		db.deactivateAllContacts();
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.home:
			// Only alarms are checked here, not messages.
			if(db.getAlarms(locationId).size()>0){
				showEndJourneyAlert();
			}else
				new GotoHome().setHome(SetAlarm.this);
			break;
		case R.id.showAddedAlarms:
			Intent i =new Intent(SetAlarm.this,ViewAlarmsFromSetAlarms.class).putExtra("LocationId", locationId);
			startActivity(i);
			break;
		// Three separate views all lead to proceed.
		case R.id.proceedLayout:
			proceed();
			break;
		case R.id.next:
			proceed();
			break;
		case R.id.proceed:
			proceed();
			break;

		case R.id.minuteUnderline:
			showAlarmDialog(TIME_BASED);
			break;

		case R.id.mileUnderline:
			showAlarmDialog(MILE_BASED);
			break;
		}
		
	}

}
