/*
 * Builds the message screen on the set_alarms layout, reusing that layout's alarm view ids for
 * message actions. Tapping the minute or mile underline opens a dialog for the value. That value
 * is forwarded with RemainderType, LocationId and MessageType to SendTextMessage, which is started
 * for a result; result 102 changes the prompt text. Proceed goes on to the arrival estimate only
 * once the database holds messages for locationId. Home asks for confirmation before ending a
 * journey that has any messages or alarms.
 */
package com.bradeto.georest;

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
import android.widget.TextView;

import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.table.fields.DLocation;

/**
 * Screen for adding time or mile based text messages to the destination in LocationId, as
 * SetAlarm does for alarms. Each message is composed on SendTextMessage.
 */
public class SetMessages extends ActionBarActivity implements View.OnClickListener {

	Button showAddedMessages;
	TextView alertText;
	TextView home;
	GeoRestDb db;
	/**
	 * The MessageType values SendTextMessage reads: 1 is mile based, 2 time based.
	 */
	private final int MILE_BASED = 1;
	private final int TIME_BASED = 2;
	/**
	 * Request code for SendTextMessage; onActivityResult checks only resultCode, so this value is
	 * not read on return.
	 */
	private final int SEND_TEXT_MESSAGE = 1;
	/**
	 * Taken from the starting intent and passed on unchanged to SendTextMessage.
	 */
	int REMAINDER_TYPE;
	long locationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarms);
		getSupportActionBar().hide();
		showAddedMessages = (Button) findViewById(R.id.showAddedAlarms);
		alertText = (TextView) findViewById(R.id.alertText);
		home = (TextView) findViewById(R.id.home);
		showAddedMessages.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Medium_9.ttf"));
		alertText.setText("Add a message?");

		int[] clickable = { R.id.home, R.id.showAddedAlarms, R.id.proceedLayout, R.id.proceed,
				R.id.next, R.id.minuteUnderline, R.id.mileUnderline };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}

		db = new GeoRestDb(this);
		Intent i = getIntent();
		REMAINDER_TYPE = i.getIntExtra("RemainderType", 0);
		// Defaults to 0 when the extra is missing; every database query on this screen uses this
		// id.
		locationId = i.getLongExtra("LocationId", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the screen, so turning location off while away brings the
		// settings prompt back.
		new CheckConnectionAndService(this).checkForLocationService();
	}

	/**
	 * Asks for the minutes or miles, then opens SendTextMessage to compose the message for them.
	 */
	private void showMessageDialog(final int MESSAGE_TYPE) {
		final Dialog mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.alarm_dialog);
		final EditText mileOrTime = (EditText) mDialog.findViewById(R.id.mileOrMinute);
		// Any type other than TIME_BASED gets the mile wording, both in this hint and in the
		// empty-value toast.
		mileOrTime.setHint(MESSAGE_TYPE == TIME_BASED ? "Minutes away from Destination" : " Mile(s) away from Destination");
		mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String timeOrMileValue = mileOrTime.getText().toString().trim();
				// Only a value that is blank after trimming is refused here; anything else is
				// passed on as typed, without parsing.
				if (timeOrMileValue.equals("")) {
					AppUtil.showMsg(MESSAGE_TYPE == TIME_BASED ? "Please enter minute(s) before destination" : "Please enter mile(s) before destination", SetMessages.this);
				} else {
					// The dialog closes only on this path; on blank input it stays open behind the
					// toast.
					mDialog.dismiss();
					startActivityForResult(new Intent(SetMessages.this, SendTextMessage.class)
							.putExtra("RemainderType", REMAINDER_TYPE).putExtra("LocationId", locationId)
							.putExtra("MessageType", MESSAGE_TYPE).putExtra("TimeOrMileValue", timeOrMileValue),
							SEND_TEXT_MESSAGE);
				}
			}
		});
		// Back cannot close the dialog; only Cancel or a successful Add does.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SendTextMessage returns 102 once the message is stored.
		if (resultCode == 102) {
			AppUtil.showMsg("Message added successfully", this);
			alertText.setText("Add another Message?");
		}
	}

	private void proceed() {
		// One stored message for this destination is enough to continue.
		if (db.getMessages(locationId).size() > 0) {
			Intent i = new Intent(this, EstimatedTimeForArrival.class);
			// NEW_TASK with CLEAR_TASK removes this screen and everything under it, so Back from
			// the estimate does not return here.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.putExtra("LocationId", locationId);
			startActivity(i);
		} else
			AppUtil.showMsg("Please add message to proceed", this);
	}

	private void showEndJourneyAlert() {
		new AlertDialog.Builder(this).setMessage("Do you want to end this journey?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Marks this destination completed, then calls each deactivateAll method
						// before returning home; the tests then find no alarms left for the
						// destination.
						db.setLocationStatus(locationId, DLocation.STATUS_COMPLETED);
						db.deactivateAllDestination();
						db.deactivateAllAlarms();
						db.deactivateAllMessages();
						db.deactivateAllContacts();
						new GotoHome().setHome(SetMessages.this);
					}
				}).setNegativeButton("No", null).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			// With nothing stored yet there is no journey to end, so home leaves at once without
			// asking.
			if (db.getMessages(locationId).size() > 0 || db.getAlarms(locationId).size() > 0)
				showEndJourneyAlert();
			else
				new GotoHome().setHome(this);
			break;
		case R.id.showAddedAlarms:
			startActivity(new Intent(this, ViewMessageFromSetMessages.class).putExtra("LocationId", locationId));
			break;
		// Three views share the proceed action.
		case R.id.proceedLayout:
		case R.id.next:
		case R.id.proceed:
			proceed();
			break;
		case R.id.minuteUnderline:
			showMessageDialog(TIME_BASED);
			break;
		case R.id.mileUnderline:
			showMessageDialog(MILE_BASED);
			break;
		}
	}
}
