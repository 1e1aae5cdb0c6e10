/*
 * Robolectric tests for EstimatedTimeForArrival, the screen shown for an active destination. Each
 * test stores a destination row through GeoRestDb, starts the screen with its LocationId extra and
 * reads the screen's TextViews. The screen's timer posts updates from another thread, so awaitTick
 * polls the main looper until a tick lands, and the After method stops the timer. Other tests end
 * the journey through a confirmation dialog and check what that deactivates, and open the alarm
 * and message lists.
 */
package com.bradeto.georest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.AlarmHolder;
import com.bradeto.georest.holders.CLHolder;
import com.bradeto.georest.holders.ContactHolder;
import com.bradeto.georest.holders.DLocationHolder;
import com.bradeto.georest.holders.MessageHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EstimatedTimeForArrivalTest {

	private final GeoRestDb db = new GeoRestDb(RuntimeEnvironment.getApplication());
	private EstimatedTimeForArrival activity;

	@After
	public void stopTimer() {
		// activity stays null when a test fails before start.
		if (activity != null)
			activity.stopTimer();
	}

	private long storeDestination() {
		DLocationHolder d = new DLocationHolder();
		d.setAddressLine1("1 Main St");
		d.setAddressLine2("");
		d.setCity("Springfield");
		d.setState("IL");
		d.setCountry("USA");
		d.setZipcode("62701");
		d.setLatitude("39.8");
		d.setLongitude("-89.6");
		// Stored as active with Status 1. Ending the journey changes both.
		d.setIsActive(1);
		d.setStatus(1);
		return db.insertDestinationLocation(d);
	}

	private void start(long id) {
		activity = Robolectric.buildActivity(EstimatedTimeForArrival.class, new Intent(RuntimeEnvironment.getApplication(),
				EstimatedTimeForArrival.class).putExtra("LocationId", id)).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// The timer posts from its own thread: wait, bounded, until a tick has reached the views.
	private void awaitTick(String travelTime) throws InterruptedException {
		// Runs at most 250 rounds of 20 ms, about five seconds. The loop gives up silently, and
		// the assert after it reports the failure.
		for (int i = 0; i < 250 && !text(R.id.travelTime).equals(travelTime); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String clockIn7Minutes() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 7);
		// Uses a twelve-hour clock with an AM/PM marker in the default locale, the format the time
		// field is compared against.
		return new SimpleDateFormat("hh:mm aa").format(c.getTime());
	}

	@Test
	public void showsAddressThenStoredDistanceAndTime() throws Exception {
		long id = storeDestination();
		DLocationHolder d = db.getLocationFromId(id);
		d.setEstimated_distance("2.49 Mile(s)");
		// A stored estimate of 7 minutes, which the screen shows as the travel time and adds to
		// the current clock.
		d.setEstimated_time("7");
		db.updateDLocation(d);
		// The clock is taken once before start and again in the assert, so a minute boundary
		// crossed in between still passes.
		String before = clockIn7Minutes();
		start(id);
		assertEquals("1 Main St, Springfield, IL, USA, 62701", text(R.id.address));
		assertEquals(text(R.id.address), text(R.id.destinationAddress));
		awaitTick("7 Minute(s)");
		assertEquals("7 Minute(s)", text(R.id.travelTime));
		assertEquals("2.49 Mile(s)", text(R.id.distance));
		assertTrue(text(R.id.time).equals(before) || text(R.id.time).equals(clockIn7Minutes()));
	}

	@Test
	public void withoutEstimateShowsStraightLineMilesFromCurrentLocation() throws Exception {
		CLHolder here = new CLHolder();
		// This point is 0.036 degrees north of the destination at the same longitude, roughly 2.5
		// miles. With no stored estimate, the screen shows this straight-line distance as 2.48 and
		// shows Calculating time in place of a clock.
		here.setLatitude("39.836");
		here.setLongitude("-89.6");
		db.insertOrUpdateCurrentLocation(here);
		start(storeDestination());
		awaitTick("Calculating time");
		assertEquals("Calculating time", text(R.id.time));
		assertEquals("2.48 Mile(s)", text(R.id.distance));
	}

	@Test
	public void aDestinationThatIsGoneShowsNoTimeInsteadOfClosing() throws Exception {
		// This is the id after the one just stored, which no row has. The screen stays open with
		// an empty address and 0:00.
		start(storeDestination() + 1);
		awaitTick("0:00");
		assertEquals("0:00", text(R.id.time));
		assertEquals("", text(R.id.address));
	}

	@Test
	public void endingTheJourneyDeactivatesItAndGoesHome() {
		long id = storeDestination();
		// An alarm, a message and its contact are tied to the destination, so ending the journey
		// has rows to deactivate.
		AlarmHolder a = new AlarmHolder();
		a.setLocationId(id);
		a.setIsTimeBased(1);
		a.setMinutesBeforeArrival(5);
		a.setIsActive(1);
		db.insertAlarm(a);
		MessageHolder m = new MessageHolder();
		m.setLocationId(id);
		m.setMessage("Nearly there");
		m.setIsActive(1);
		long messageId = db.insertMessage(m);
		ContactHolder c = new ContactHolder();
		c.setMessageId(messageId);
		c.setNumber("5551234");
		c.setIsActive(1);
		db.insertContact(new ArrayList<>(Collections.singletonList(c)));
		start(id);

		activity.findViewById(R.id.home).performClick();
		// Declining the dialog leaves the destination active and opens nothing.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, db.getLocationFromId(id).getIsActive());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.endThisJourney).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming sets IsActive to 0 and Status to 2.
		assertEquals(0, db.getLocationFromId(id).getIsActive());
		Cursor status = db.getReadableDatabase().rawQuery("SELECT Status FROM LOCATION WHERE LocationId = ?",
				new String[] { String.valueOf(id) });
		status.moveToFirst();
		assertEquals(2, status.getInt(0));
		status.close();
		// The alarm row is kept but no longer counted as active: getAlarms drops it, while
		// getAllAlarmsFromId still returns it.
		assertEquals(0, db.getAlarms(id).size());
		assertEquals(1, db.getAllAlarmsFromId(id).size());
		// Messages and their contacts also leave the active lists.
		assertEquals(0, db.getMessages(id).size());
		assertEquals(0, db.getContacts(messageId).size());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Home is MainActivity, asked to show the address form, and this screen finishes.
		assertTrue(home.getBooleanExtra("DISPLAY_ADDRESS_FORM", false));
		assertTrue(activity.isFinishing());
	}

	private void answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Both buttons open the same confirmation. Its message is checked before the chosen button
		// is clicked and the looper idled.
		assertEquals("Do you want to end this journey?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void viewButtonsOpenTheAlarmAndMessageLists() {
		long id = storeDestination();
		start(id);
		activity.findViewById(R.id.view_alarms).performClick();
		// Each getNextStartedActivity call takes one intent off the queue, so each is read right
		// after its click.
		Intent alarms = shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.view_messages).performClick();
		Intent messages = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewAlarmsFromSetAlarms.class.getName(), alarms.getComponent().getClassName());
		assertEquals(id, alarms.getLongExtra("LocationId", 0));
		assertEquals(ViewMessage.class.getName(), messages.getComponent().getClassName());
		assertEquals(id, messages.getLongExtra("LocationId", 0));
	}
}
