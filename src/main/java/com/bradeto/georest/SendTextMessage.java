/*
 * Lets the user attach recipients and a text to a destination's journey, then saves them as one
 * message row plus one contact row per recipient. Extras from the launching screen give the
 * destination id, whether the trigger is miles or minutes, and a starting value that fills the
 * trigger field and replaces each X in any chosen text. Recipients come from the system contact
 * picker, through onActivityResult, or from a typed number, and they collect in the static
 * contacts list. The text is typed or comes back from the AutomaticMessage screen. Proceed
 * validates the inputs in order, then saveMessageAndContacts writes the rows, starts the periodic
 * location alarm and closes with result 102.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeto.georest.adapters.ContactListAdpater;
import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.ContactHolder;
import com.bradeto.georest.holders.DLocationHolder;
import com.bradeto.georest.holders.MessageHolder;
import com.bradeto.georest.receiver.LocationBroadCastReceiverSwitch;
import com.bradeto.georest.table.fields.DLocation;

import java.util.ArrayList;
import java.util.Iterator;

public class SendTextMessage extends ActionBarActivity implements View.OnClickListener{

	/**
	 * Request code for the contacts picker. AUTO_MESSAGE and NEW_MESSAGE are instead compared with
	 * the result code in onActivityResult, so a returning screen must finish with one of them for
	 * its text to be used.
	 */
	public static final int CONTACT_PICKER=111;
	public static final int AUTO_MESSAGE=112;
	public static final int NEW_MESSAGE=113;
	
	/**
	 * Extra key under which a returning message screen puts the chosen text.
	 */
	public static final String KEY_SELECTED_MESSAGE="SelectedMessage";
	
	
	TextView contact;
	TextView automaticMsg;
	TextView addContact;
	Button proceed;
	
	/**
	 * Static so that the static setListViewHeight can reach it; it holds the list of whichever
	 * instance ran onCreate last.
	 */
	static ListView contactList;
	EditText message;
	EditText mileOrMinuteBeforeArrival;
	
	EditText contactNumber;
	/**
	 * Recipients chosen on this screen; public and static, and replaced with an empty list in
	 * every onCreate.
	 */
	public static ArrayList<ContactHolder> contacts;
	ContactListAdpater adapter;
	/**
	 * id and holder are reused across picker results; id keeps the last contact id read and is
	 * parsed again for the duplicate check.
	 */
	String id=null;
	ContactHolder holder=null;
    int REMAINDER_TYPE;
    long locationId;
    int MESSAGE_TYPE;
    /**
     * Value passed in by the caller; it fills the trigger field and replaces X in chosen texts,
     * and later edits to the field do not change it.
     */
    String timeOrMileValue = "";
	
	GeoRestDb db;
	
	double latitude;
	double longitude;
	TextView home;
	boolean isAutoMessage;
	String autoMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		isAutoMessage = false;
		setContentView(R.layout.send_text_message);
		Intent i=getIntent();
		if(i!=null)
		{
			REMAINDER_TYPE=i.getIntExtra("RemainderType", 0);
			locationId=i.getLongExtra("LocationId", 0);
			// -1 is the default when no type is passed. Only 2 is saved as time based. Every other
			// value, including -1, is saved as mile based, as the hint says.
			MESSAGE_TYPE =  i.getIntExtra("MessageType", -1);
			timeOrMileValue = i.getStringExtra("TimeOrMileValue");
		}
		db=new GeoRestDb(this);

		contact=(TextView)findViewById(R.id.contact);
		automaticMsg=(TextView)findViewById(R.id.automaticMsg);

		contactList=(ListView)findViewById(R.id.contactlist);


		message=(EditText)findViewById(R.id.message);
		mileOrMinuteBeforeArrival=(EditText)findViewById(R.id.mileOrMinutesBeforeArrival);
		
		contactNumber=(EditText)findViewById(R.id.contactNumber);
		addContact=(TextView)findViewById(R.id.addContact);
		proceed=(Button)findViewById(R.id.proceed);
		home = (TextView)findViewById(R.id.home);
		home.setOnClickListener(this);
		
		// Pre-fills the trigger value, so a user who leaves it untouched saves the caller's
		// number.
		mileOrMinuteBeforeArrival.setText(timeOrMileValue);
		
		contact.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DINVK-Medium_9.ttf"));
		automaticMsg.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DINVK-Medium_9.ttf"));
		message.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Medium_9.ttf"));
		mileOrMinuteBeforeArrival.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Medium_9.ttf"));
		// The hint and the later error texts use the same rule: 2 means minutes, and anything else
		// means miles.
		mileOrMinuteBeforeArrival.setHint(MESSAGE_TYPE == 2 ? "Minutes away from Destination" : "Miles away from Destination");
		
		contact.setOnClickListener(this);
		automaticMsg.setOnClickListener(this);
		addContact.setOnClickListener(this);
		proceed.setOnClickListener(this);

		// Each screen starts with no recipients, and proceed will not save until at least one is
		// added.
		contacts=new ArrayList<ContactHolder>();

		adapter=new ContactListAdpater(this,true);

		contactList.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the contact picker or from a message
		// screen.
		CheckConnectionAndService checker=new CheckConnectionAndService(this);
		checker.checkForLocationService();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Branches on resultCode, not requestCode. A cancelled picker gives RESULT_CANCELED, which
		// matches no branch and only reaches super.
		if(resultCode==NEW_MESSAGE)
		{
			if(data!=null)
			{
				String msg=data.getStringExtra(KEY_SELECTED_MESSAGE);
				// An empty text keeps whatever is already in the message field.
				if(!msg.equals(""))
				setMessage(msg);
			}
		}
		else if(resultCode==AUTO_MESSAGE)
		{
			// The flag is set even when no data comes back. On save it makes the picked text take
			// the value typed in the field.
			isAutoMessage = true;
			if(data!=null)
			{
			    autoMessage = data.getStringExtra(KEY_SELECTED_MESSAGE);
			    setMessage(autoMessage);
			}
		}
		else if(resultCode==RESULT_OK)
		{
			// RESULT_OK is treated as the contact picker's answer: the returned contact URI is
			// read for its display name and _ID, then for the first phone number stored under that
			// id.
			Uri contactData=data.getData();
			Cursor c=managedQuery(contactData, null, null, null, null);
			c.moveToFirst();

			holder=new ContactHolder();
			String name=c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			Log.i("Name", name);
			holder.setName(name);
			Cursor cursor=getContentResolver().query(contactData,new String[] { ContactsContract.Contacts._ID },null,null,null);
			if(cursor.moveToFirst())
				id=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

			holder.setId(Integer.parseInt(id));
			cursor.close();

			Cursor phoneCursor=getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone .CONTACT_ID + "= ? ",new String[]{id},null);
			// Only the first phone row is used; with none, the holder's number is never set.
			if(phoneCursor.moveToFirst())
			{
				String phoneNumber=phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				Log.i("Phone number", phoneNumber);
				holder.setNumber(phoneNumber);
			}
			phoneCursor.close();


			// Duplicate check by contact id: picking the same contact twice returns at once,
			// skipping the height update and the call to super.
			if(contacts.size()!=0)
			{
				Iterator<ContactHolder>itr=contacts.iterator();
				while(itr.hasNext())
				{
					ContactHolder contact=itr.next();
					if(contact.getId()==(Integer.parseInt(id)))
					{
						return;
					}
				}
				contacts.add(holder);
				adapter.notifyDataSetChanged();
			}
			else
			{
				contacts.add(holder);

				adapter.notifyDataSetChanged();
			}
			setListViewHeight();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Static, so it reads the static contactList and can be called without a reference to this
	 * activity; the sizing itself is done in AppUtil.
	 */
	public static void setListViewHeight()
	{
		AppUtil.setCustomListViewHeightBasedOnChildren(SendTextMessage.contactList);
	}
	
	/**
	 * Every X becomes the caller's value, so with value 5 the text 'Arriving in X miles' shows as
	 * 'Arriving in 5 miles'.
	 */
	private void setMessage(String msg)
	{
	    message.setText(
	            msg.replace("X", timeOrMileValue)
	            );
	}
	
	private void saveMessageAndContacts()
	{
		// Nothing is saved unless a positive destination id was passed, and the screen then stays
		// open.
		if(locationId > 0)
		{
			db.activateDestination(locationId);
			
			if(locationId!=0)
			{
				DLocationHolder d = db.getLocationFromId(locationId);
				latitude=Double.parseDouble(d.getLatitude());
				longitude=Double.parseDouble(d.getLongitude());
			}
            // Example: auto text 'Arriving in X miles' with incoming value 5 is shown as 'Arriving
            // in 5 miles'; if the user leaves that text and types 3 in the field, 'Arriving in 3
            // miles' is saved, while a hand-edited text is saved as typed.
            String messageString = message.getText().toString().trim();
            String mileOrMinute = mileOrMinuteBeforeArrival.getText().toString().trim();
            
            // setMessage has already swapped X for the incoming value. An automatic text left as it
            // was shown is built again with the value now in the field.
            if(isAutoMessage && messageString.equals(autoMessage.replace("X", timeOrMileValue)))
            	messageString = autoMessage.replace("X", mileOrMinute);
            
			MessageHolder holder=new MessageHolder();
			holder.setLocationId(locationId);
			holder.setMessage(messageString);
			// Type 2 gives a time trigger, and any other value, including the default -1, gives a
			// mile trigger; the unused amount is stored as 0.
			if(MESSAGE_TYPE != 2){
				holder.setIsMileBased(1);
				holder.setIsTimeBased(0);
				holder.setMinutesBeforeArrival(0);
				// Miles go through Float.parseFloat, so decimals such as 2.5 are accepted. Minutes
				// below go through Integer.parseInt and were checked to be whole numbers.
				holder.setMilesBeforeArrival(Float.parseFloat(mileOrMinute));
				holder.setStatusInfo("Calculating distance");
			}else{
			    holder.setIsMileBased(0);
				holder.setIsTimeBased(1);
				holder.setMinutesBeforeArrival(Integer.parseInt(mileOrMinute));
				holder.setMilesBeforeArrival(0);
				holder.setStatusInfo("Calculating time");
			}
			
			// The message is saved active, with the status text set above as its first status.
			holder.setIsActive(1);
			long messageId=db.insertMessage(holder);
			// -1 is treated as a failed insert: no contacts are written and the screen stays open.
			if(messageId!=-1){
			ArrayList<ContactHolder> contactHolders = new ArrayList<ContactHolder>();
			for(ContactHolder contact:contacts)
			{
				// Each recipient is copied into a fresh holder tied to the new message id, so the
				// on-screen holders themselves are never written.
				ContactHolder contactHolder = new ContactHolder();
				contactHolder.setMessageId(messageId);
				contactHolder.setName(contact.getName());
				contactHolder.setNumber(contact.getNumber());
				contactHolder.setIsActive(1);
				contactHolders.add(contactHolder);
				
			}
			// All contacts are written in one call after the message, because each row needs
			// messageId.
			db.insertContact(contactHolders);
			// Starts the periodic location check now that an active message exists; result 102
			// tells the caller that the save went through.
			LocationBroadCastReceiverSwitch broadcast = new LocationBroadCastReceiverSwitch(SendTextMessage.this);
			broadcast.startPeriodicAlarm();
			setResult(102);
			finish();
			}
		}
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
		        		   Intent i = new Intent(SendTextMessage.this, MainActivity.class);
							// Clearing the task keeps Back from returning to this screen, and the
							// extra asks MainActivity to show its address form.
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
			// Ending the journey is offered only when this destination already has a message or an
			// alarm; otherwise Home leaves directly.
			if(db.getMessages(locationId).size()>0 || db.getAlarms(locationId).size()> 0){
				showEndJourneyAlert();
			}else
				new GotoHome().setHome(this);
			break;

		case R.id.contact:
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPickerIntent, CONTACT_PICKER);
			break;

		case R.id.automaticMsg:
			// Passes the type and the caller's value on to the template screen; its reply is
			// handled by the AUTO_MESSAGE branch of onActivityResult.
			startActivityForResult(new Intent(this, AutomaticMessage.class).putExtra("MessageType", MESSAGE_TYPE).putExtra("TimeOrMileValue", timeOrMileValue), AUTO_MESSAGE);
			break;

		case R.id.addContact:
			
			String contactNo=contactNumber.getText().toString().trim();
			if(contactNo.equals(""))
			{
				AppUtil.showMsg("Please enter contact number", SendTextMessage.this);
			}
			else if(!AppUtil.isValidContactNumber(contactNo))
			{
				AppUtil.showMsg("Please enter a valid contact number", SendTextMessage.this);
			}
			else
			{
				// A typed number is used as its own name, setId is never called, and the duplicate
				// check done for picked contacts is skipped.
				ContactHolder holder=new ContactHolder();
				holder.setIsActive(1);
				holder.setName(contactNo);
				holder.setNumber(contactNo);
				contacts.add(holder);
				adapter.notifyDataSetChanged();
				setListViewHeight();
				contactNumber.setText("");
			}

			break;

		case R.id.proceed:
			// The checks run in order and stop at the first failure, so the parse calls in
			// saveMessageAndContacts only see a value that passed AppUtil.isValidTimeOrMileValue.
			if(contacts.size()==0)
				{
					AppUtil.showMsg("Please select the add button", this);
				}
			else if(message.getText().toString().trim().equals(""))
			{
				AppUtil.showMsg("Please select-auto/enter message to send", this);
			}
			else if(mileOrMinuteBeforeArrival.getText().toString().trim().equals(""))
			{
				AppUtil.showMsg(MESSAGE_TYPE == 2 ? "Please enter Minutes away from Destination" : "Please enter Miles away from Destination", this);
			}
			else if(!AppUtil.isValidTimeOrMileValue(mileOrMinuteBeforeArrival.getText().toString().trim(), MESSAGE_TYPE == 2))
			{
				AppUtil.showMsg(MESSAGE_TYPE == 2 ? "Please enter whole Minutes away from Destination" : "Please enter a number of Miles away from Destination", this);
			}
			
			else
				saveMessageAndContacts();
			break;

		default:
			break;
		}
	}
}
