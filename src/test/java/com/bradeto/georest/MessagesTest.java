/*
 * Robolectric tests for the message screens: validating and saving in SendTextMessage, picking
 * contacts through a stub contacts provider and choosing a ready-made text in AutomaticMessage.
 * They also cover entering a value in SetMessages and listing messages in
 * ViewMessageFromSetMessages and ViewMessage. setUp stores one destination, and every message row
 * is keyed by its locationId. Saving in SendTextMessage ends with result 102, which SetMessages
 * answers with a success toast. The list screens refresh on a timer, so the controller kept in
 * shown is destroyed after each test.
 */
package com.bradeto.georest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.ContactHolder;
import com.bradeto.georest.holders.DLocationHolder;
import com.bradeto.georest.holders.MessageHolder;
import com.bradeto.georest.receiver.AlarmBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** The contacts provider as the picker's reply reaches it: one contact, Ann, id 7. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(new Object[] { 7, "Ann", "5551234" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	GeoRestDb db;
	long locationId;
	/**
	 * Set only by showSeededList, and null in the tests that open no list.
	 */
	ActivityController<? extends Activity> shown;

	@Before
	public void setUp() {
		// A static flag that would otherwise carry over from an earlier test, cleared so each test
		// starts with it false.
		AppUtil.isAlarmStarted = false;
		db = new GeoRestDb(RuntimeEnvironment.getApplication());
		DLocationHolder d = new DLocationHolder();
		d.setCity("Austin");
		d.setLatitude("30.26");
		d.setLongitude("-97.74");
		// Only city and coordinates are set. The id returned keys every message row below.
		locationId = db.insertDestinationLocation(d);
	}

	/** Destroying a message list stops its refresh timer. */
	@After
	public void closeList() {
		if (shown != null)
			shown.destroy();
	}

	private Intent sendIntent(int type, String value) {
		// MessageType 2 makes the value minutes and 1 makes it miles, as the tests below show.
		// RemainderType is always 2 here.
		return new Intent(RuntimeEnvironment.getApplication(), SendTextMessage.class).putExtra("RemainderType", 2)
				.putExtra("LocationId", locationId).putExtra("MessageType", type).putExtra("TimeOrMileValue", value);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private void assertSavedAndFinished(SendTextMessage a) {
		// 102 is the code that SetMessages treats as a saved message.
		assertEquals(102, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sendTextMessageRefusesMissingInputsInOrderThenSavesTimeBased() {
		SendTextMessage a = Robolectric.buildActivity(SendTextMessage.class, sendIntent(2, "10")).setup().get();
		EditText number = (EditText) a.findViewById(R.id.contactNumber);
		EditText value = (EditText) a.findViewById(R.id.mileOrMinutesBeforeArrival);
		// The checks run in this order: no contact added, empty number, non-numeric number, no
		// message, empty value, then a fractional minute count. Each one stops at its own toast.
		click(a, R.id.proceed);
		assertToast("Please select the add button");
		click(a, R.id.addContact);
		assertToast("Please enter contact number");
		number.setText("not a number");
		click(a, R.id.addContact);
		assertToast("Please enter a valid contact number");
		// contacts is static on SendTextMessage, and the refused numbers were not added to it.
		assertEquals(0, SendTextMessage.contacts.size());
		number.setText("5550100");
		click(a, R.id.addContact);
		// A valid number is added, and the field is cleared for the next one.
		assertEquals("", number.getText().toString());
		click(a, R.id.proceed);
		assertToast("Please select-auto/enter message to send");
		((EditText) a.findViewById(R.id.message)).setText("Almost home");
		value.setText("");
		click(a, R.id.proceed);
		assertToast("Please enter Minutes away from Destination");
		value.setText("2.5");
		click(a, R.id.proceed);
		assertToast("Please enter whole Minutes away from Destination");
		// None of the refusals wrote a message.
		assertEquals(0, db.getMessages(locationId).size());

		value.setText("15");
		click(a, R.id.proceed);
		assertSavedAndFinished(a);
		MessageHolder m = db.getMessages(locationId).get(0);
		assertEquals("Almost home", m.getMessage());
		assertEquals(1, m.getIsTimeBased());
		assertEquals(0, m.getIsMileBased());
		assertEquals(15, m.getMinutesBeforeArrival());
		ContactHolder c = db.getContacts(m.getMessageId()).get(0);
		// A typed number has no name, so the number is stored as both name and number.
		assertEquals("5550100", c.getName());
		assertEquals("5550100", c.getNumber());
	}

	@Test
	public void sendTextMessageWithPickedContactAndAutomaticTextSavesMileBasedAndStartsAlarm() {
		// Registers the stub under the contacts authority so the picked URI below resolves to it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SendTextMessage a = Robolectric.buildActivity(SendTextMessage.class, sendIntent(1, "2.5")).setup().get();
		Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
		// The same contact is picked twice. The list still holds one row, so a repeat pick is not
		// added again.
		for (int n = 0; n < 2; n++) {
			click(a, R.id.contact);
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
		}
		ListView contactList = (ListView) a.findViewById(R.id.contactlist);
		assertEquals(1, contactList.getAdapter().getCount());
		View row = contactList.getAdapter().getView(0, null, contactList);
		assertEquals("Ann", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("5551234", ((TextView) row.findViewById(R.id.number)).getText().toString());

		click(a, R.id.automaticMsg);
		Intent toAuto = shadowOf(a).getNextStartedActivityForResult().intent;
		// The automatic screen is built from the intent the sender started, so it sees the mile
		// value 2.5 and uses it in the wording of the first text.
		AutomaticMessage auto = Robolectric.buildActivity(AutomaticMessage.class, toAuto).setup().get();
		ListView texts = (ListView) auto.findViewById(R.id.messageListView);
		assertEquals("I am 2.5 mile(s) away from the destination.", texts.getAdapter().getItem(0));
		shadowOf(texts).performItemClick(0);
		assertTrue(auto.isFinishing());
		// The automatic screen's result code and intent are delivered back to the sender, which
		// puts the chosen text into the message field.
		shadowOf(a).receiveResult(toAuto, shadowOf(auto).getResultCode(), shadowOf(auto).getResultIntent());
		assertEquals("I am 2.5 mile(s) away from the destination.",
				((EditText) a.findViewById(R.id.message)).getText().toString());

		click(a, R.id.proceed);
		assertSavedAndFinished(a);
		MessageHolder m = db.getMessages(locationId).get(0);
		assertEquals("I am 2.5 mile(s) away from the destination.", m.getMessage());
		assertEquals(1, m.getIsMileBased());
		assertEquals(0, m.getIsTimeBased());
		assertEquals(2.5f, m.getMilesBeforeArrival(), 0f);
		ArrayList<ContactHolder> cs = db.getContacts(m.getMessageId());
		assertEquals(1, cs.size());
		assertEquals("Ann", cs.get(0).getName());
		assertEquals("5551234", cs.get(0).getNumber());
		// Saving also schedules a repeating alarm every 10000 ms, ten seconds, aimed at
		// AlarmBroadcastReceiver.
		ShadowAlarmManager am = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = am.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(10000, alarm.getIntervalMs());
		assertEquals(AlarmBroadcastReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void withNoTypeGivenTheValueIsSavedAsMilesAsItsHintSays() {
		Intent untyped = sendIntent(2, "2.5");
		// Without a MessageType, the field hint asks for miles, and the value 2.5 is then stored
		// as mile-based.
		untyped.removeExtra("MessageType");
		SendTextMessage a = Robolectric.buildActivity(SendTextMessage.class, untyped).setup().get();
		assertEquals("Miles away from Destination",
				((EditText) a.findViewById(R.id.mileOrMinutesBeforeArrival)).getHint().toString());
		((EditText) a.findViewById(R.id.contactNumber)).setText("5550100");
		click(a, R.id.addContact);
		((EditText) a.findViewById(R.id.message)).setText("Close");
		click(a, R.id.proceed);
		assertSavedAndFinished(a);
		MessageHolder m = db.getMessages(locationId).get(0);
		assertEquals(1, m.getIsMileBased());
		assertEquals(2.5f, m.getMilesBeforeArrival(), 0f);
	}

	@Test
	public void setMessagesAsksForValueOpensComposerAndProceedsOnlyWithAMessage() {
		SetMessages a = Robolectric.buildActivity(SetMessages.class,
				new Intent().putExtra("RemainderType", 2).putExtra("LocationId", locationId)).setup().get();
		// Each underline opens a dialog for its value. Clicking add with the field empty is
		// refused, and the dialog stays up.
		click(a, R.id.minuteUnderline);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.add).performClick();
		assertToast("Please enter minute(s) before destination");
		assertTrue(d.isShowing());
		d.findViewById(R.id.cancel).performClick();

		click(a, R.id.mileUnderline);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.mileOrMinute)).setText("3");
		d.findViewById(R.id.add).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SendTextMessage.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("MessageType", 0));
		assertEquals("3", next.getStringExtra("TimeOrMileValue"));
		assertEquals(locationId, next.getLongExtra("LocationId", 0));

		// Proceeding before any message exists is refused and starts nothing.
		click(a, R.id.proceed);
		assertToast("Please add message to proceed");
		assertNull(shadowOf(a).getNextStartedActivity());
		seedMessage("Soon", "A");
		// Stores a row as a saving SendTextMessage would, then hands the screen result 102 with no
		// data, which it answers with a success toast. Proceeding then opens
		// EstimatedTimeForArrival for the same destination.
		shadowOf(a).receiveResult(next, 102, null);
		assertToast("Message added successfully");
		click(a, R.id.proceed);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(EstimatedTimeForArrival.class.getName(), next.getComponent().getClassName());
		assertEquals(locationId, next.getLongExtra("LocationId", 0));
	}

	/**
	 * Stores an active time-based message set five minutes out and one active contact per name,
	 * each with number 555. Returns the message id.
	 */
	private long seedMessage(String text, String... names) {
		MessageHolder m = new MessageHolder();
		m.setLocationId(locationId);
		m.setMessage(text);
		m.setIsActive(1);
		m.setIsTimeBased(1);
		m.setMinutesBeforeArrival(5);
		long id = db.insertMessage(m);
		ArrayList<ContactHolder> cs = new ArrayList<ContactHolder>();
		for (String n : names) {
			ContactHolder c = new ContactHolder();
			c.setMessageId(id);
			c.setName(n);
			c.setNumber("555");
			c.setIsActive(1);
			cs.add(c);
		}
		db.insertContact(cs);
		return id;
	}

	/** Opens the list screen on one message to A and one to A and B; checks the rows, returns the list. */
	private ExpandableListView showSeededList(Class<? extends Activity> screen) {
		seedMessage("Hi", "A");
		seedMessage("Hello", "A", "B");
		// The controller is kept in shown so the After method can destroy it and stop the refresh
		// timer.
		shown = Robolectric.buildActivity(screen, new Intent().putExtra("LocationId", locationId)).setup();
		Activity a = shown.get();
		// Idles so the work the screen posted during setup has run before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.messageList);
		// The groups are Hi, then Hello. Expanding the second group adds its single child row.
		list.expandGroup(1);
		// Lays out the rows so getChildCount and getChildAt see them: two headers plus one child
		// gives 3.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		// A message to one contact names that contact in its header, as in To A : Hi. A message to
		// several contacts shows only the text, and its child row lists the names.
		assertEquals("To A : Hi", ((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString());
		assertEquals("Hello", ((TextView) list.getChildAt(1).findViewById(R.id.message)).getText().toString());
		assertEquals("To : A, B", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
		return list;
	}

	@Test
	public void viewMessageFromSetMessagesListsMessagesAndDeletesOneWithItsContacts() {
		ExpandableListView list = showSeededList(ViewMessageFromSetMessages.class);
		// Hi is the first active message, so its delete button is on row 0.
		long hiId = db.getMessages(locationId).get(0).getMessageId();
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<MessageHolder> left = db.getMessages(locationId);
		assertEquals(1, left.size());
		assertEquals("Hello", left.get(0).getMessage());
		// Hi's contacts are gone even from getAllContacts, while Hello keeps both of its contacts.
		assertEquals(0, db.getAllContacts(hiId).size());
		assertEquals(2, db.getAllContacts(left.get(0).getMessageId()).size());
		// The shown list drops the deleted group without the screen being reopened.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aSentMessageLeavesTheShownListAtTheNextTick() throws InterruptedException {
		ExpandableListView list = showSeededList(ViewMessageFromSetMessages.class);
		MessageHolder sent = db.getMessages(locationId).get(0);
		// Marks Hi inactive in the database only; the screen is not told.
		sent.setIsActive(0);
		db.updateMessage(sent);
		// Polls for up to about five seconds until the refresh timer reloads the list and the
		// group count falls to one.
		for (int i = 0; i < 250 && list.getExpandableListAdapter().getGroupCount() > 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		shadowOf(list).populateItems();
		// After the reload, the first row is Hello.
		assertEquals("Hello", ((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void viewMessageListsMessagesWithoutDelete() {
		ExpandableListView list = showSeededList(ViewMessage.class);
		// Rows 0 and 1 are the two group headers, and this screen hides their delete buttons.
		for (int i = 0; i < 2; i++)
			assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.delete).getVisibility());
	}
}
