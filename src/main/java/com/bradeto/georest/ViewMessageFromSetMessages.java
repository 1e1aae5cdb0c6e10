/*
 * Shows one location's messages in an expandable list and lets a message be deleted after
 * confirmation. getMessagesFromDb rebuilds the static messages list from GeoRestDb, with each
 * message's contacts copied in, and refreshes the adapter. It runs once from onCreate and then
 * every two seconds from a Timer, always through a Handler made on the main thread.
 * showDeleteConfirmDialog removes a message and its contacts from the database and from that list.
 * It also calls deactivateAllDestination once the location has neither alarms nor messages left.
 */
package com.bradeto.georest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeto.georest.adapters.ExpandableMessageListAdapter;
import com.bradeto.georest.adapters.MessageListAdapter;
import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.ContactHolder;
import com.bradeto.georest.holders.GeoRestMessage;
import com.bradeto.georest.holders.MessageHolder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ViewMessageFromSetMessages extends ActionBarActivity implements View.OnClickListener {

	LayoutInflater mInflater;

	ExpandableListView messageList;

	ListView messageListView;

	ExpandableMessageListAdapter adapter;

	MessageListAdapter listAdapter;

	long locationId;

	GeoRestDb db;

	int[] list_colors;
	int index;

	public static ArrayList<GeoRestMessage> messages;

	Handler mHandler;

	TextView suggetion;

	TextView title;

	TextView home;

	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();

		setContentView(R.layout.view_message);

		Intent i = getIntent();
		if (i != null) {
			// A missing extra gives 0, and that 0 is still used for the database queries below.
			locationId = i.getLongExtra("LocationId", 0);
		}

		mHandler = new Handler();

		messageList = (ExpandableListView) findViewById(R.id.messageList);
		messageListView = (ListView) findViewById(R.id.messageListView);
		suggetion = (TextView) findViewById(R.id.suggetion);

		title = (TextView) findViewById(R.id.title);

		home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(this);
		home.setVisibility(View.GONE);

		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Bold_9.ttf"));

		mInflater = LayoutInflater.from(this);

		db = new GeoRestDb(this);

		list_colors = getResources().getIntArray(R.array.list_colors);
		index = 0;

		messages = new ArrayList<GeoRestMessage>();
		// The adapter comes from the adapters package and is given this activity.
		adapter = new ExpandableMessageListAdapter(this);

		messageList.setAdapter(adapter);
		// The first load is posted and runs after onCreate returns; the timer then repeats it
		// every 2000 ms.
		mHandler.post(getMessagesFromDb);
		timer = new Timer();
		timer.scheduleAtFixedRate(timerTask, 2000, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the repeating reloads once the activity is destroyed.
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();

		CheckConnectionAndService conn = new CheckConnectionAndService(this);
		conn.checkForLocationService();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			new GotoHome().setHome(this);
			break;
		}
	}

	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			// Runs on the timer thread and only posts, so the database work and view updates run
			// on the UI thread.
			mHandler.post(getMessagesFromDb);
		}
	};

	Runnable getMessagesFromDb = new Runnable() {
		@Override
		public void run() {
			// A new list replaces the old one on every reload, so deletions made elsewhere show up
			// within two seconds.
			messages = new ArrayList<GeoRestMessage>();
			ArrayList<MessageHolder> messageHolders = db.getMessages(locationId);
			for (MessageHolder holder : messageHolders) {

				GeoRestMessage message = new GeoRestMessage();
				message.setMessageId(holder.getMessageId());
				message.setMessage(holder.getMessage());
				message.setIsMileBased(holder.getIsMileBased());
				message.setIsTimeBased(holder.getIsTimeBased());
				message.setMilesBeforeArrival(holder.getMilesBeforeArrival());
				message.setMinutesBeforeArrival(holder.getMinutesBeforeArrival());
				message.setStatus(holder.getStatusInfo());

				ArrayList<ContactHolder> storedContacts = db.getContacts(holder.getMessageId());
				ArrayList<ContactHolder> contactHolders = new ArrayList<ContactHolder>();

				for (ContactHolder contact : storedContacts) {
					ContactHolder c = new ContactHolder();
					c.setId(contact.getId());
					c.setMessageId(contact.getMessageId());
					// Every copied contact is marked active, whatever its stored state.
					c.setIsActive(1);
					c.setName(contact.getName());
					c.setNumber(contact.getNumber());
					contactHolders.add(c);
				}

				message.setContacts(contactHolders);
				messages.add(message);
			}

			// The adapter is notified only when at least one message was found.
			if (messages.size() > 0) {
				suggetion.setVisibility(View.GONE);
				setMessageList();
			} else {
				suggetion.setVisibility(View.VISIBLE);
			}
		}
	};

	private void setMessageList() {
		adapter.notifyDataSetChanged();
	}

	/*
	 * ALERT METHODS
	 */
	public void showDeleteConfirmDialog(final int position) {
		// position indexes messages as it stands when Yes is tapped, not when the dialog opened. A
		// timer reload in between replaces the list, so the index is read against the new one.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to remove this message?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Both deletes read the id before the in-memory entry is removed on the next step.
				db.deleteMessageFromMessageId(messages.get(position).getMessageId());
				db.deleteContactsFromMessageId(messages.get(position).getMessageId());
				// Removing locally updates the list right away instead of waiting for the next
				// timer reload.
				messages.remove(position);
				adapter.notifyDataSetChanged();

				// Only when the location has no alarms and no messages left is
				// deactivateAllDestination called.
				if (db.getAlarms(locationId).size() == 0 && db.getMessages(locationId).size() == 0) {
					db.deactivateAllDestination();
				}
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			// No takes no action; the dialog just closes.
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		Dialog d = builder.create();
		d.show();
	}

}
