/*
 * Lists the messages stored for one location as an expandable list: one group per message, plus at
 * most one child row naming its recipients. getMessagesFromDb rebuilds the static messages list
 * from GeoRestDb, copying each MessageHolder and its contacts into GeoRestMessage objects, then
 * toggles the suggestion text and notifies the inner adapter. It runs once from onCreate and then
 * every two seconds from a Timer. Each run is posted to a Handler made on the main thread, so the
 * database reads and view changes all happen there. The inner adapter reads the shared messages
 * field on every call.
 */
package com.bradeto.georest;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.ContactHolder;
import com.bradeto.georest.holders.GeoRestMessage;
import com.bradeto.georest.holders.MessageHolder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ViewMessage extends ActionBarActivity implements View.OnClickListener {

	LayoutInflater mInflater;

	ExpandableListView messageList;

	ListView messageListView;

	ExpandableMessageListAdapter adapter;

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
			// A missing extra gives 0, and that 0 is still passed to getMessages.
			locationId = i.getLongExtra("LocationId", 0);
		}

		// Created on the main thread, so anything posted to it, even from the timer thread, runs
		// on the UI thread.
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

		// Starts empty so the adapter, attached just below, reports zero groups until the first
		// load finishes.
		messages = new ArrayList<GeoRestMessage>();
		adapter = new ExpandableMessageListAdapter();

		messageList.setAdapter(adapter);
		// Posting defers the first load until after onCreate returns, instead of running it
		// inline.
		mHandler.post(getMessagesFromDb);
		timer = new Timer();
		// First reload after 2000 ms, then every 2000 ms.
		timer.scheduleAtFixedRate(timerTask, 2000, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread; without this it would keep posting reloads for a destroyed
		// activity.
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
			// Runs on the timer thread and only posts, so the load itself runs on the main thread.
			mHandler.post(getMessagesFromDb);
		}
	};

	Runnable getMessagesFromDb = new Runnable() {
		@Override
		public void run() {
			// Replaces the list object rather than clearing it. The adapter reads the field each
			// time, so after notify it sees the new list.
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

			// The suggestion text appears only when the location has no messages.
			if (messages.size() > 0) {
				suggetion.setVisibility(View.GONE);
				// Notifying is posted again, so it runs after this runnable has finished.
				mHandler.post(notifyListView);
			} else {
				suggetion.setVisibility(View.VISIBLE);
			}
		}
	};

	Runnable notifyListView = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Groups are messages and children are recipient summaries. Colours repeat every three rows,
	 * with list_colors used for groups and list_colorsT for child rows.
	 */
	public class ExpandableMessageListAdapter extends BaseExpandableListAdapter {

		int[] list_colors;
		int[] list_colorsT;
		/**
		 * Shared by getGroupView and getChildView; each call sets it before reading a colour.
		 */
		int index = 0;

		public ExpandableMessageListAdapter() {
			list_colors = getResources().getIntArray(R.array.list_colors);
			list_colorsT = getResources().getIntArray(R.array.list_colorsT);
			index = 0;
		}

		@Override
		public int getGroupCount() {
			return messages.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// With zero or one contact there is no child, because a single name is shown in the
			// group row. With two or more there is exactly one child row that lists them all. For
			// example, 3 contacts give 1 child.
			int contactNumber = messages.get(groupPosition).getContacts().size();
			if (contactNumber == 1 || contactNumber == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return messages.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Only childPosition 0 exists, so this returns the first contact.
			return messages.get(groupPosition).getContacts().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return messages.get(groupPosition).getMessageId();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return messages.get(groupPosition).getContacts().get(childPosition).getId();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ParentListHolder holder;

			// Inflates and caches the row's views once; recycled rows get their holder back from
			// the tag.
			if (convertView == null) {
				holder = new ParentListHolder();
				convertView = mInflater.inflate(R.layout.message_list_layout_expandable, parent, false);

				holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.status = (TextView) convertView.findViewById(R.id.status);

				holder.message.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Bold_9.ttf"));
				holder.status.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Medium_9.ttf"), Typeface.ITALIC);

				convertView.setTag(holder);
			} else {
				holder = (ParentListHolder) convertView.getTag();
			}

			// The delete icon is always hidden on this screen.
			holder.delete.setVisibility(View.GONE);

			// Picks a colour slot from 0 to 2. Positions 0–2 are used as they are, and later ones
			// wrap: position 7 gives 7 % 3 = 1. Both branches equal groupPosition % 3, so
			// list_colors needs at least three entries.
			if (groupPosition <= 2) {
				index = groupPosition;
			}else{
				index = groupPosition%3;
			}

			holder.mainLayout.setBackgroundColor(list_colors[index]);

			GeoRestMessage msg = messages.get(groupPosition);

			// A single recipient is folded into the text as "To <name> : <message>"; otherwise
			// only the message shows.
			if (msg.getContacts().size() == 1) {
				holder.message.setText("To " + msg.getContacts().get(0).getName() + " : " + msg.getMessage());
			} else {
				holder.message.setText(msg.getMessage());
			}

			// isMileBased == 1 picks miles, and anything else falls back to minutes. For example,
			// 10 minutes gives "10 minute(s) away".
			String s = (msg.getIsMileBased() == 1) ? msg.getMilesBeforeArrival() + " mile(s) away" : msg.getMinutesBeforeArrival() + " minute(s) away";
			holder.status.setText(s);

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			ChildListHolder holder;

			if (convertView == null) {
				holder = new ChildListHolder();
				convertView = mInflater.inflate(R.layout.contact_list_layout_expandable, parent, false);

				holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainLayout);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);

				holder.name.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Bold_9.ttf"));
				holder.number.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Medium_9.ttf"));

				convertView.setTag(holder);
			} else {
				holder = (ChildListHolder) convertView.getTag();
			}

			if (groupPosition <= 2) {
				index = groupPosition;
			}else{
				index = groupPosition%3;
			}

			ArrayList<ContactHolder> contactHolders = messages.get(groupPosition).getContacts();
			// Builds "To : A, B, C" by appending to the view's own text. The first contact
			// overwrites it, so names from a recycled row are not carried over.
			int cnt = 0;
			for (ContactHolder contact : contactHolders) {
				if(cnt == 0){
					holder.name.setText("To : "+contact.getName());
				}else{
					holder.name.setText(holder.name.getText()+", "+contact.getName());
				}
				cnt++;
			}

			// The child row uses the same colour slot as its group, taken from list_colorsT.
			holder.mainLayout.setBackgroundColor(list_colorsT[index]);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		private class ParentListHolder {
			RelativeLayout mainLayout;
			TextView message;
			TextView status;
			ImageView delete;
		}

		private class ChildListHolder {
			RelativeLayout mainLayout;
			TextView name;
			TextView number;
		}
	}

}
