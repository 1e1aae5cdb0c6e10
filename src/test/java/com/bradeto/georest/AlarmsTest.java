/*
 * Robolectric tests that drive the alarm screens end to end against a real GeoRestDb. Each test
 * starts from a fresh destination row and adds alarms through SetAlarm's dialogs. It then checks
 * the stored rows, the destination's IsActive and Status, the repeating AlarmManager tick, the
 * toasts and the next activity started. Helpers open screens, click dialog buttons and force a
 * layout so that list rows exist to read. The later tests follow alarms being reused as messages,
 * through the picker dialog and CopyAlarmToMessage.
 */
package com.bradeto.georest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.dialog.AlarmDetailDialogToCopyForMessage;
import com.bradeto.georest.holders.AlarmHolder;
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
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private Context app;
	private GeoRestDb db;
	private long locationId;
	/**
	 * Held across the test so closeList can reach it; stays null when a test never opens the list.
	 */
	private ActivityController<ViewAlarmsFromSetAlarms> shown;

	@Before
	public void setUp() {
		// The flag is static and outlives each test, so it is reset before any alarm is added.
		AppUtil.isAlarmStarted = false;
		app = RuntimeEnvironment.getApplication();
		db = new GeoRestDb(app);
		DLocationHolder d = new DLocationHolder();
		d.setCity("Boston");
		d.setState("MA");
		d.setLatitude("42.36");
		d.setLongitude("-71.06");
		d.setIsAddress(1);
		d.setIsSetAlarm(1);
		d.setStatus(0);
		// Each test works on the id returned for this fresh row; Status starts at 0 here and the
		// end-of-journey test sees it become 2.
		locationId = db.insertDestinationLocation(d);
	}

	/** Destroying the alarm list stops its refresh timer. */
	@After
	public void closeList() {
		if (shown != null)
			shown.destroy();
	}

	private ViewAlarmsFromSetAlarms viewAlarms(Intent intent) {
		// setup drives the activity through create, start and resume, so the list is already
		// filled when the test reads it.
		shown = Robolectric.buildActivity(ViewAlarmsFromSetAlarms.class, intent).setup();
		return shown.get();
	}

	private SetAlarm setAlarm(int remainderType) {
		Intent i = new Intent(app, SetAlarm.class).putExtra("RemainderType", remainderType).putExtra("LocationId", locationId);
		return Robolectric.buildActivity(SetAlarm.class, i).setup().get();
	}

	/** Opens the alarm dialog from the underline, types the value and clicks Add. */
	private Dialog addAlarm(SetAlarm a, int underline, String value) {
		a.findViewById(underline).performClick();
		// The latest dialog is the one the underline click just opened, so its field and buttons
		// are looked up on it.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.mileOrMinute)).setText(value);
		d.findViewById(R.id.add).performClick();
		return d;
	}

	private static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling the main looper runs anything the click posted to the main thread before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView laidOut(ListView list) {
		// getChildAt returns rows only after a layout pass, which this forces at 480 by 4000 px,
		// tall enough for every row in these tests.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** IsActive and Status of the destination row. */
	private int[] destination() {
		// Reads both columns directly with SQL, bound to this test's LocationId.
		Cursor c = db.getReadableDatabase().rawQuery("SELECT IsActive, Status FROM LOCATION WHERE LocationId = ?",
				new String[] { String.valueOf(locationId) });
		c.moveToFirst();
		int[] row = { c.getInt(0), c.getInt(1) };
		c.close();
		return row;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void addContact(CopyAlarmToMessage c, String number) {
		((EditText) c.findViewById(R.id.contactNumber)).setText(number);
		c.findViewById(R.id.addContact).performClick();
	}

	@Test
	public void addedAlarmsAreStoredActivateTheDestinationAndProceedOpensTheEstimate() {
		SetAlarm a = setAlarm(1);
		// The 2.5 mile value is accepted, and the closed dialog shows the add went through.
		Dialog d = addAlarm(a, R.id.mileUnderline, "2.5");
		assertFalse(d.isShowing());
		addAlarm(a, R.id.minuteUnderline, "10");
		assertEquals("Alarm added successfully", toast());

		ArrayList<AlarmHolder> alarms = db.getAlarms(locationId);
		assertEquals(2, alarms.size());
		assertEquals(1, alarms.get(0).getIsMileBased());
		assertEquals(2.5f, alarms.get(0).getMilesBeforeArrival(), 0f);
		assertEquals(1, alarms.get(1).getIsTimeBased());
		assertEquals(10, alarms.get(1).getMinutesBeforeArrival());
		// Once alarms are added, both IsActive and Status read 1, although the row was inserted
		// with Status 0.
		assertArrayEquals(new int[] { 1, 1 }, destination());

		List<ScheduledAlarm> ticks = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Two alarms still give a single repeating tick, every 10000 ms, aimed at
		// AlarmBroadcastReceiver.
		assertEquals(1, ticks.size());
		assertEquals(10000, ticks.get(0).getIntervalMs());
		assertEquals(AlarmBroadcastReceiver.class.getName(), shadowOf(ticks.get(0).operation).getSavedIntent().getComponent().getClassName());

		a.findViewById(R.id.proceed).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(EstimatedTimeForArrival.class.getName(), next.getComponent().getClassName());
		assertEquals(locationId, next.getLongExtra("LocationId", 0));
	}

	@Test
	public void withoutAlarmsEmptyOrDecimalValueAndProceedAreRefusedAndHomeLeavesAtOnce() {
		SetAlarm a = setAlarm(1);
		// A single space counts as empty after trimming, so the dialog stays open and the toast
		// uses the mile wording.
		Dialog d = addAlarm(a, R.id.mileUnderline, " ");
		assertEquals("Please enter mile(s) before destination", toast());
		assertTrue(d.isShowing());
		d.findViewById(R.id.cancel).performClick();
		// A decimal minute value is refused as not whole, and the dialog again stays open.
		d = addAlarm(a, R.id.minuteUnderline, "2.5");
		assertEquals("Please enter whole minute(s) before destination", toast());
		assertTrue(d.isShowing());
		d.findViewById(R.id.cancel).performClick();
		assertTrue(db.getAlarms(locationId).isEmpty());
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

		a.findViewById(R.id.next).performClick();
		assertEquals("Please add alarm to proceed", toast());
		// A refused proceed starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		// With no alarms stored, home goes straight to MainActivity without the end-of-journey
		// prompt.
		a.findViewById(R.id.home).performClick();
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void homeWithAlarmsEndsTheJourneyAfterConfirmation() {
		SetAlarm a = setAlarm(1);
		addAlarm(a, R.id.minuteUnderline, "10");
		a.findViewById(R.id.home).performClick();
		// With an alarm stored, home asks first, so nothing starts until Yes is clicked.
		assertNull(shadowOf(a).getNextStartedActivity());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		// After Yes, the destination reads IsActive 0 and Status 2, and the alarm query finds
		// none.
		assertArrayEquals(new int[] { 0, 2 }, destination());
		assertTrue(db.getAlarms(locationId).isEmpty());
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("DISPLAY_ADDRESS_FORM", false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void viewAlarmsListsThemAndDeletingTheLastDeactivatesTheDestination() {
		SetAlarm a = setAlarm(1);
		addAlarm(a, R.id.mileUnderline, "2.5");
		addAlarm(a, R.id.minuteUnderline, "10");
		a.findViewById(R.id.showAddedAlarms).performClick();
		ViewAlarmsFromSetAlarms v = viewAlarms(shadowOf(a).getNextStartedActivity());
		ListView list = laidOut((ListView) v.findViewById(R.id.alarmList));
		// The mile value keeps its decimal and the minute value shows as a whole number.
		assertEquals("Alarm1 : 2.5 mile(s) away", text(list.getChildAt(0), R.id.title));
		assertEquals("Alarm2 : 10 minute(s) away", text(list.getChildAt(1), R.id.title));

		list.getChildAt(0).findViewById(R.id.delete).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		ArrayList<AlarmHolder> left = db.getAlarms(locationId);
		assertEquals(1, left.size());
		assertEquals(10, left.get(0).getMinutesBeforeArrival());
		// With one alarm left, the destination stays active.
		assertEquals(1, destination()[0]);
		laidOut(list);
		assertEquals(1, list.getChildCount());
		// Titles number the rows by position, not by stored id, so the remaining 10 minute alarm
		// is now shown as Alarm1.
		assertEquals("Alarm1 : 10 minute(s) away", text(list.getChildAt(0), R.id.title));

		list.getChildAt(0).findViewById(R.id.delete).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(db.getAlarms(locationId).isEmpty());
		// The adapter is emptied in place, and deleting the last alarm with no messages sets
		// IsActive back to 0.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, destination()[0]);
	}

	@Test
	public void anAlarmThatRangLeavesTheShownListAtTheNextTick() throws InterruptedException {
		SetAlarm a = setAlarm(1);
		addAlarm(a, R.id.mileUnderline, "2.5");
		addAlarm(a, R.id.minuteUnderline, "10");
		ListView list = (ListView) viewAlarms(new Intent(app, ViewAlarmsFromSetAlarms.class)
				.putExtra("LocationId", locationId)).findViewById(R.id.alarmList);
		// Index 0 is the 2.5 mile alarm added first; setting its IsActive to 0 through updateAlarm
		// marks it as rung.
		AlarmHolder rang = db.getAlarms(locationId).get(0);
		rang.setIsActive(0);
		db.updateAlarm(rang);
		// The list refreshes on its own timer in real time, so the loop sleeps and drains the main
		// looper up to 250 times at 20 ms, about 5 seconds, until only one row remains.
		for (int i = 0; i < 250 && list.getAdapter().getCount() > 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		laidOut(list);
		assertEquals(1, list.getChildCount());
		assertEquals("Alarm1 : 10 minute(s) away", text(list.getChildAt(0), R.id.title));
	}

	@Test
	public void deletingTheLastAlarmKeepsADestinationWithMessagesActive() {
		SetAlarm a = setAlarm(3);
		addAlarm(a, R.id.mileUnderline, "2.5");
		MessageHolder m = new MessageHolder();
		m.setLocationId(locationId);
		m.setMessage("Almost there");
		m.setIsActive(1);
		m.setIsMileBased(1);
		m.setMilesBeforeArrival(1f);
		// The message is inserted straight into the database, without the message screens, so the
		// destination now has one.
		db.insertMessage(m);
		ViewAlarmsFromSetAlarms v = viewAlarms(new Intent(app, ViewAlarmsFromSetAlarms.class).putExtra("LocationId", locationId));
		laidOut((ListView) v.findViewById(R.id.alarmList)).getChildAt(0).findViewById(R.id.delete).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(db.getAlarms(locationId).isEmpty());
		// Deleting the only alarm leaves IsActive and Status at 1, because a message remains.
		assertArrayEquals(new int[] { 1, 1 }, destination());
	}

	@Test
	public void reusedAlarmsArePickedThenSavedAsMessagesWithTheirContacts() {
		// With RemainderType 3, proceed first asks whether to reuse the alarms, whereas with 1 it
		// went straight to the estimate.
		SetAlarm a = setAlarm(3);
		addAlarm(a, R.id.mileUnderline, "2.5");
		addAlarm(a, R.id.minuteUnderline, "10");
		a.findViewById(R.id.proceed).performClick();
		// Yes accepts reusing the alarms, and with two of them the picker dialog opens.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		Dialog pick = ShadowDialog.getLatestDialog();
		assertTrue(pick instanceof AlarmDetailDialogToCopyForMessage);
		pick.findViewById(R.id.ok).performClick();
		// With nothing ticked, OK only shows a toast and keeps the picker open.
		assertEquals("Pelase select message", toast());
		assertTrue(pick.isShowing());
		ListView rows = laidOut((ListView) pick.findViewById(R.id.alarmList));
		// Tick the second row, tick and untick the first, tick it again: passed in click order.
		for (int row : new int[] { 1, 0, 0, 0 })
			rows.getChildAt(row).performClick();
		pick.findViewById(R.id.ok).performClick();
		assertFalse(pick.isShowing());

		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(CopyAlarmToMessage.class.getName(), intent.getComponent().getClassName());
		ArrayList<AlarmHolder> picked = (ArrayList<AlarmHolder>) intent.getSerializableExtra(CopyAlarmToMessage.KEY_ALARMS);
		// Row 1 was ticked first and row 0 last, so index 0 holds the 10 minute alarm and index 1
		// the 2.5 mile one.
		assertEquals(2, picked.size());
		assertEquals(10, picked.get(0).getMinutesBeforeArrival());
		assertEquals(2.5f, picked.get(1).getMilesBeforeArrival(), 0f);

		CopyAlarmToMessage c = Robolectric.buildActivity(CopyAlarmToMessage.class, intent).setup().get();
		TextView next = (TextView) c.findViewById(R.id.next);
		TextView message = (TextView) c.findViewById(R.id.message);
		ListView contacts = (ListView) c.findViewById(R.id.contactlist);
		// The first picked alarm is shown as a ready text built from its minutes.
		assertEquals("Alert Me When I Am 10 Minute(s) Away", message.getText().toString());
		next.performClick();
		// Next without any contact is refused.
		assertEquals("Please select contact to add message", toast());
		addContact(c, "abc");
		// A value that is not a phone number is refused, and nothing is added to the list.
		assertEquals("Please enter a valid contact number", toast());
		assertEquals(0, contacts.getAdapter().getCount());
		addContact(c, "5551234567");
		assertEquals("5551234567", text(laidOut(contacts).getChildAt(0), R.id.number));

		// Next moves on to the second alarm with an empty contact list, and the button reads
		// COMPLETE because this alarm is the last.
		next.performClick();
		assertEquals("COMPLETE", next.getText().toString());
		assertEquals("Alert Me When I Am 2.5 Mile(s) Away", message.getText().toString());
		assertEquals(0, contacts.getAdapter().getCount());
		addContact(c, "5559876543");
		next.performClick();

		// Both messages are stored in picked order, each with only the contact added while it was
		// shown.
		ArrayList<MessageHolder> saved = db.getMessages(locationId);
		assertEquals(2, saved.size());
		assertEquals(1, saved.get(0).getIsTimeBased());
		assertEquals(10, saved.get(0).getMinutesBeforeArrival());
		assertEquals("Alert Me When I Am 10 Minute(s) Away", saved.get(0).getMessage());
		assertEquals(1, saved.get(1).getIsMileBased());
		assertEquals(2.5f, saved.get(1).getMilesBeforeArrival(), 0f);
		String[] numbers = { "5551234567", "5559876543" };
		for (int i = 0; i < 2; i++) {
			ArrayList<ContactHolder> stored = db.getContacts(saved.get(i).getMessageId());
			assertEquals(1, stored.size());
			assertEquals(numbers[i], stored.get(0).getNumber());
		}

		// No on the final prompt leads to the arrival estimate for this destination.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		Intent eta = shadowOf(c).getNextStartedActivity();
		assertEquals(EstimatedTimeForArrival.class.getName(), eta.getComponent().getClassName());
		assertEquals(locationId, eta.getLongExtra("LocationId", 0));
	}

	@Test
	public void aSingleAlarmSkipsThePickerSavedMessagesCloseItAndDecliningReuseOpensMessages() {
		SetAlarm a = setAlarm(3);
		addAlarm(a, R.id.mileUnderline, "2.5");
		// A single alarm goes straight to CopyAlarmToMessage without the picker, and the extra
		// holds just that alarm.
		a.findViewById(R.id.proceed).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(CopyAlarmToMessage.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, ((ArrayList<?>) intent.getSerializableExtra(CopyAlarmToMessage.KEY_ALARMS)).size());
		CopyAlarmToMessage c = Robolectric.buildActivity(CopyAlarmToMessage.class, intent).setup().get();
		assertEquals("COMPLETE", ((TextView) c.findViewById(R.id.next)).getText().toString());
		addContact(c, "5551234567");
		c.findViewById(R.id.next).performClick();
		// Yes on the final prompt opens SetMessages and finishes the copy screen.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(SetMessages.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.isFinishing());

		a.findViewById(R.id.proceed).performClick();
		// No on the reuse prompt opens SetMessages and passes RemainderType 3 and the destination
		// id on.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		Intent messages = shadowOf(a).getNextStartedActivity();
		assertEquals(SetMessages.class.getName(), messages.getComponent().getClassName());
		assertEquals(3, messages.getIntExtra("RemainderType", 0));
		assertEquals(locationId, messages.getLongExtra("LocationId", 0));
	}
}
