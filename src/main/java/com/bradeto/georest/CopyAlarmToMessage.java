/*
 * Walks the user through the alarms passed in the Intent, one alarm at a time. For each alarm it
 * prefills a message from the alarm's mile or minute threshold and collects recipients, either
 * from the system contact picker or as typed numbers. Next stores the alarm and its recipients as
 * a pair. The index field and the button text drive the flow: setMessage(int) labels the button
 * COMPLETE on the last alarm, and that label makes the Next handler write every collected pair
 * through insertAllTheMessages. Message templates returned by child screens arrive in
 * onActivityResult, where each X is replaced by the current threshold.
 */
package com.bradeto.georest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeto.georest.adapters.ContactListAdpater;
import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.AlarmHolder;
import com.bradeto.georest.holders.ContactHolder;
import com.bradeto.georest.holders.MessageAndContacts;
import com.bradeto.georest.holders.MessageHolder;

import java.util.ArrayList;

/**
 * This class is used to set message for each alarm of a destination. 
 * And this message will be saved in the messages table.
 *
 */
public class CopyAlarmToMessage extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Recipients for the alarm now on screen; it is static and public, so other classes can reach
	 * it, and each Next hands the current list to the stored pair and starts a new one.
	 */
	public static ArrayList<ContactHolder> contacts;
	String id = null;
	TextView contact, addContact, home;
	EditText message, contactNumber, mileOrMinuteBeforeArrival;
	TextView automaticMsg;
	Button next;
	GeoRestDb db;
	ContactHolder holder = null;
	ContactListAdpater adapter;
	static ListView contactList;
	double latitude, longitude;
	public static final int CONTACT_PICKER = 111;
	public static final int AUTO_MESSAGE = 112;
	public static final int NEW_MESSAGE = 113;
	public static final String KEY_SELECTED_MESSAGE = "SelectedMessage";
	/**
	 * 1 for a mile-based alarm and 2 otherwise, as set in setMessage(int); the Intent value is
	 * overwritten before first use and this is what the automatic message screen receives.
	 */
	int MESSAGE_TYPE;
	long locationId;
	boolean isAutoMessage;
	/**
	 * Threshold of the alarm on screen as text, e.g. "5" for a 5-mile alarm; it replaces X in
	 * picked templates and is sent to the automatic message screen.
	 */
	String timeOrMileValue = "";
	public static String KEY_ALARMS = "Alarms";
	ArrayList<AlarmHolder> alarmHolders;
	/**
	 * One entry per alarm confirmed with Next; created only when alarms were passed in, and
	 * written to the database in one pass on COMPLETE.
	 */
	ArrayList<MessageAndContacts> messageAndContacts;
	/**
	 * Position in alarmHolders of the alarm on screen; it only moves forward.
	 */
	int index ;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.copy_alarm_to_message);
		isAutoMessage = false;

		Intent i = getIntent();
		if (i != null) {
			index = 0;
			locationId = i.getLongExtra("LocationId", 0);
			MESSAGE_TYPE = i.getIntExtra("MessageType", -1);
			timeOrMileValue = i.getStringExtra("TimeOrMileValue");
			alarmHolders = (ArrayList<AlarmHolder>) i
					.getSerializableExtra(KEY_ALARMS);
			
			if(alarmHolders != null && alarmHolders.size() > 0) {
				messageAndContacts = new ArrayList<MessageAndContacts>();
			} 
		}

		db = new GeoRestDb(this);
		contact = (TextView) findViewById(R.id.contact);
		automaticMsg = (TextView) findViewById(R.id.automaticMsg);
		contactList = (ListView) findViewById(R.id.contactlist);

		message = (EditText) findViewById(R.id.message);
		mileOrMinuteBeforeArrival = (EditText) findViewById(R.id.mileOrMinutesBeforeArrival);
		contactNumber = (EditText) findViewById(R.id.contactNumber);
		addContact = (TextView) findViewById(R.id.addContact);
		next = (Button) findViewById(R.id.next);
		home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(this);
		mileOrMinuteBeforeArrival.setText(timeOrMileValue);

		contact.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Medium_9.ttf"));
		automaticMsg.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/DINVK-Medium_9.ttf"));
		message.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Medium_9.ttf"));
		mileOrMinuteBeforeArrival.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/DINVK-Medium_9.ttf"));

		contact.setOnClickListener(this);
		automaticMsg.setOnClickListener(this);
		addContact.setOnClickListener(this);
		next.setOnClickListener(this);

		contacts = new ArrayList<ContactHolder>();
		adapter = new ContactListAdpater(this, false);
		contactList.setAdapter(adapter);

		// Shows the first alarm; with a single alarm this already labels the button COMPLETE, so
		// one Next saves it.
		setMessage(index);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Check for connection and location service
		new CheckConnectionAndService(this).checkForLocationService();
	}

	@Override
	public void onBackPressed() {
		showDiscardMessageDialog(false);
	}
	
	private void setMessage(int index) {
		// The button label is the only marker of the last alarm, and the Next handler compares
		// against it, so both strings must stay equal ignoring case.
		if(index == alarmHolders.size() -1)
			next.setText("COMPLETE");
		
		AlarmHolder alarm = alarmHolders.get(index);
		MESSAGE_TYPE = alarm.getIsMileBased() == 1 ? 1 : 2;
		mileOrMinuteBeforeArrival.setHint(MESSAGE_TYPE == 2 ? "Minutes away from Destination" : "Miles away from Destination");
		// Concatenating the Spanned into a String keeps only its text, so the colour is lost: a
		// 5-mile alarm gives "Alert Me When I Am 5 Mile(s) Away" in the box and "Alert Message : I
		// Am 5 Mile(s) Away" as the alarm's default message.
		Spanned msg = Html.fromHtml(alarm.getIsMileBased() == 1 ? "<font color=\"#991bbc9b\">"+ alarm.getMilesBeforeArrival() + "</font> Mile(s) Away" : "<font color=\"#991bbc9b\">"+ alarm.getMinutesBeforeArrival() + "</font> Minute(s) Away");
		message.setText("Alert Me When I Am "+ msg);
		alarmHolders.get(index).setMessage("Alert Message : I Am "+ msg);
		timeOrMileValue = String.valueOf(alarm.getIsMileBased() == 1 ? alarm.getMilesBeforeArrival() : alarm.getMinutesBeforeArrival());
		mileOrMinuteBeforeArrival.setText(timeOrMileValue);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Dispatches on resultCode, not requestCode: the message screens reply with NEW_MESSAGE or
		// AUTO_MESSAGE, while the contact picker replies RESULT_OK.
		if (resultCode == NEW_MESSAGE) {
			if (data != null) {
				String msg = data.getStringExtra(KEY_SELECTED_MESSAGE);
				// An empty selection keeps the text already in the box.
				if (!msg.equals("")) 
					setMessage(msg);
			}
		} else if (resultCode == AUTO_MESSAGE) {
			// The flag is set even when no data came back.
			isAutoMessage = true;
			if (data != null) 
				setMessage(data.getStringExtra(KEY_SELECTED_MESSAGE));
		} else if (resultCode == RESULT_OK) {
			Uri contactData = data.getData();
			// Reads the display name from the picked URI, then its _ID, then the first phone row
			// whose CONTACT_ID matches; a contact with no phone row keeps a null number.
			Cursor c = managedQuery(contactData, null, null, null, null);
			c.moveToFirst();

			holder = new ContactHolder();
			String name = c
					.getString(c
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			Log.i("Name", name);
			holder.setName(name);
			String contact_number = null;

			// get the id by following code
			Cursor cursor = getContentResolver().query(
					contactData,
					new String[] { ContactsContract.Contacts._ID }, null, null,
					null);
			if (cursor.moveToFirst()) {
				id = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));
			}
			holder.setId(Integer.parseInt(id));
			cursor.close();

			Cursor phoneCursor = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID
							+ "= ? ", new String[] { id }, null);

			if (phoneCursor.moveToFirst()) {
				contact_number = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				Log.i("Phone number", contact_number);
				holder.setNumber(contact_number);
			}
			phoneCursor.close();

			// Duplicates are matched by contact id; on a match the method returns before adding
			// and before super.onActivityResult.
			if (contacts.size() != 0) {
				for (ContactHolder contact : contacts) {
					if (contact.getId() == Integer.parseInt(id))
						return;
				}
				contacts.add(holder);
				adapter.notifyDataSetChanged();
			} else {
				contacts.add(holder);
				adapter.notifyDataSetChanged();
			}
			setListViewHeight();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void setListViewHeight() {
		AppUtil.setCustomListViewHeightBasedOnChildren(contactList);
	}

	private void setMessage(final String msg) {
		message.setText(msg.replace("X", timeOrMileValue));
	}

	/**
	 * Each confirmed pair becomes one message row and, only when that insert returns an id other
	 * than -1, one batch of contact rows tied to that id; a failed insert skips its contacts and
	 * the loop goes on.
	 */
	private void insertAllTheMessages() {
		for (MessageAndContacts mac : messageAndContacts) {
			AlarmHolder alarm = mac.getAlarmHolder();
			ArrayList<ContactHolder> contactHolders = mac.getContacts();

			MessageHolder holder = new MessageHolder();
			holder.setLocationId(locationId);
			holder.setMessage(alarm.getMessage());
			// Time-based only when getIsTimeBased() is 1; every other alarm is stored as
			// mile-based with zero minutes.
			if (alarm.getIsTimeBased() == 1) {
				holder.setIsMileBased(0);
				holder.setIsTimeBased(1);
				holder.setMinutesBeforeArrival(alarm.getMinutesBeforeArrival());
				holder.setMilesBeforeArrival(0.0F);
				holder.setStatusInfo("Calculating time");
			} else {
				holder.setIsMileBased(1);
				holder.setIsTimeBased(0);
				holder.setMinutesBeforeArrival(0);
				holder.setMilesBeforeArrival(alarm.getMilesBeforeArrival());
				holder.setStatusInfo("Calculating distance");
			}

			holder.setIsActive(1);
			long messageId = db.insertMessage(holder);
			if(messageId != -1) {
				// The copies carry only the name, the number, the new message id and the active
				// flag.
				ArrayList<ContactHolder> contactList = new ArrayList<ContactHolder>();
				for (ContactHolder contact : contactHolders) {
					ContactHolder contactHolder = new ContactHolder();
					contactHolder.setMessageId(messageId);
					contactHolder.setName(contact.getName());
					contactHolder.setNumber(contact.getNumber());
					contactHolder.setIsActive(1);
					contactList.add(contactHolder);
				}
				db.insertContact(contactList);
			}
		}
		
		// The toast and the dialog appear after the loop whatever the insert results were.
		AppUtil.showMsg("Message(s) has been saved", this);
		showSetNewMessageOrGotoEstimatedArrival();
	}

	/**
	 * Not cancelable, so the user must pick a path. "Yes" finishes this screen and "No" clears the
	 * task, so Back cannot return to this screen after saving.
	 */
	private void showSetNewMessageOrGotoEstimatedArrival() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Alarm(s) copied successfully to messages. \nDo you want to add further messages ?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(CopyAlarmToMessage.this, SetMessages.class)
												.putExtra("RemainderType", 3)
												.putExtra("LocationId",locationId));
								// Saved messages must not be stored again from this screen.
								finish();
							}
						});
		// The arrival screen gets the same LocationId, so it shows this destination.
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(CopyAlarmToMessage.this, EstimatedTimeForArrival.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	intent.putExtra("LocationId", locationId);
				startActivity(intent);
			}
		});
		Dialog d = builder.create();
		d.setCancelable(false);
		d.show();
	}
	/**
	 * On Yes, Back (gotoHome false) just closes this screen and the home control goes through
	 * GotoHome; pairs collected so far are not written in either case.
	 */
	private void showDiscardMessageDialog(final boolean gotoHome) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Discard adding messages?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (gotoHome) {
									new GotoHome().setHome(CopyAlarmToMessage.this);
								} else {
									finish();
								}
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		Dialog d = builder.create();
		d.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.home:
			showDiscardMessageDialog(true);
			break;

		case R.id.contact:
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPickerIntent, CONTACT_PICKER);
			break;

		case R.id.automaticMsg:
			startActivityForResult(
					new Intent(this, AutomaticMessage.class)
							.putExtra("MessageType", MESSAGE_TYPE).putExtra(
									"TimeOrMileValue", timeOrMileValue),
					AUTO_MESSAGE);
			break;

		case R.id.addContact:
			// Typed numbers become recipients with the number used as the name too, and they are
			// not checked for duplicates.
			String contactNo = contactNumber.getText().toString().trim();
			if (contactNo.equals("")) {
				AppUtil.showMsg("Please enter contact number", this);
			} else {
				
				if (!AppUtil.isValidContactNumber(contactNo)) {
					AppUtil.showMsg("Please enter a valid contact number", this);
				}else{
					ContactHolder holder = new ContactHolder();
					holder.setIsActive(1);
					holder.setName(contactNo);
					holder.setNumber(contactNo);
					contacts.add(holder);
					adapter.notifyDataSetChanged();
					setListViewHeight();
					contactNumber.setText("");
				}
			}
			
			break;

		case R.id.next:
			// Until at least one recipient is listed, Next only shows a toast.
			if (contacts.size() > 0) {
				
				// With three alarms, Next on index 0 and index 1 stores pairs and advances; the
				// label turns COMPLETE at index 2, and the next click stores the third pair and
				// inserts all three.
				if(next.getText().toString().equalsIgnoreCase("COMPLETE")) {
					MessageAndContacts alarmAndContacts = new MessageAndContacts();
					
					AlarmHolder alarm = alarmHolders.get(index);
					String msg = message.getText().toString().trim();
					if(msg.equals("")) {
						AppUtil.showMsg("Please enter message", CopyAlarmToMessage.this);
						break;
					}

					alarm.setMessage(msg);
					alarmAndContacts.setAlarmHolder(alarm);
					alarmAndContacts.setContacts(contacts);
					// A new list is assigned, so the stored pair keeps its recipients while the
					// next alarm starts empty.
					contacts = new ArrayList<ContactHolder>();
					
					messageAndContacts.add(alarmAndContacts);
					insertAllTheMessages();
					break;
				
				} else {
					// When the label is not COMPLETE, index is below the last position, so this
					// advances by exactly one alarm.
					if (alarmHolders != null && alarmHolders.size() > 0
							&& index < alarmHolders.size()-1) {
						MessageAndContacts alarmAndContacts = new MessageAndContacts();
						
						AlarmHolder alarm = alarmHolders.get(index);
						String msg = message.getText().toString().trim();
						if(msg.equals("")) {
							AppUtil.showMsg("Please enter message", CopyAlarmToMessage.this);
							break;
						}
	
						alarm.setMessage(msg);
						alarmAndContacts.setAlarmHolder(alarm);
						alarmAndContacts.setContacts(contacts);
						contacts = new ArrayList<ContactHolder>();
						
						messageAndContacts.add(alarmAndContacts);
						index++;
						setMessage(index);
						adapter.notifyDataSetChanged();
					} 
				}
			} else {
				AppUtil.showMsg("Please select contact to add message",
						CopyAlarmToMessage.this);
			}
			break;

		default:
			break;
		}
	}
}
