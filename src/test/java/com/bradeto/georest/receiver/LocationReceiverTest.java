/*
 * Robolectric tests that feed location fixes to LocationReceiver and check what one pass leaves
 * behind: GeoRestDb rows, SMS captured by the AllSms shadow, posted notifications, started
 * activities, the scheduled tick and the receiver's component state. Fixes arrive in two ways.
 * Either MainActivity's launch requests updates and ShadowLocationManager simulates a fix, or
 * fix() calls onReceive on a new receiver. In both cases the receiver's worker thread
 * calculateAndUpdateEstimateDistanceAndTime must be joined before the main looper is idled, so
 * that work it posts to the main thread runs before the assertions. The helpers destination,
 * message and alarm build the database rows each test starts from.
 */
package com.bradeto.georest.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.bradeto.georest.AlarmNotification;
import com.bradeto.georest.AppUtil;
import com.bradeto.georest.EstimatedTimeForArrival;
import com.bradeto.georest.MainActivity;
import com.bradeto.georest.R;
import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.AlarmHolder;
import com.bradeto.georest.holders.CLHolder;
import com.bradeto.georest.holders.ContactHolder;
import com.bradeto.georest.holders.DLocationHolder;
import com.bradeto.georest.holders.MessageHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {

	/**
	 * The device's SMS: a default SmsManager for subscription 1 (Robolectric has no SMS service to
	 * name one), made under this shadow, which keeps every SMS sent (Robolectric keeps the last).
	 */
	@Implements(SmsManager.class)
	public static class AllSms extends ShadowSmsManager {
		/**
		 * Static because Robolectric makes a new shadow per SmsManager, so only a shared list sees
		 * every send; setUp clears it between tests.
		 */
		static final List<String> sent = new ArrayList<String>();

		@Implementation
		protected static SmsManager getDefault() {
			return SmsManager.getSmsManagerForSubscriptionId(1);
		}

		@Implementation
		@Override
		protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts,
				ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
			// parts prints as a list, so a single-part text shows as "number: [text]", which is
			// the form the assertions compare against.
			sent.add(to + ": " + parts);
		}
	}

	// The destination is 0.018 degrees north of the fix at (40, -75): about 1999 m, 1.24 miles,
	// 3 minutes at the app's 35 km/h.
	static final double LAT = 40.0, LNG = -75.0;
	/**
	 * Used to read the receiver's enabled state and to pick its broadcasts out of all those the
	 * application sent.
	 */
	static final ComponentName RECEIVER = new ComponentName("com.bradeto.georest",
			LocationReceiver.class.getName());

	Application app;
	GeoRestDb db;

	@Before
	public void setUp() {
		// The flag is static and outlives a test, so a tick started by an earlier test would
		// otherwise stop startPeriodicAlarm from scheduling one here.
		AppUtil.isAlarmStarted = false;
		AllSms.sent.clear();
		app = RuntimeEnvironment.getApplication();
		db = new GeoRestDb(app);
	}

	@Test
	public void launchRequestsFixesAndTheReceiverStoresPositionDistanceAndTime() throws Exception {
		// Active, with text and alarm both off, so the pass only writes the current position and
		// the two estimates.
		long id = destination(true, 0, 0);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// With GPS on, MainActivity's launch registers for updates instead of showing the settings
		// dialog, so simulateLocation has a listener to reach.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildActivity(MainActivity.class).setup();
		lm.simulateLocation(at(LAT, LNG));
		// Runs the broadcast the fix produces, which starts the manifest receiver's pass that
		// awaitManifestReceiverPass then waits for.
		shadowOf(Looper.getMainLooper()).idle();
		awaitManifestReceiverPass();

		CLHolder cl = db.getCurrentLocation();
		assertEquals("40.0 -75.0", cl.getLatitude() + " " + cl.getLongitude());
		DLocationHolder d = db.getLocationFromId(id);
		assertEquals("1.24 Mile(s)", d.getEstimated_distance());
		assertEquals("3", d.getEstimated_time());
	}

	@Test
	@Config(shadows = AllSms.class)
	public void mileMessageInRangeTextsEachContactNotifiesAndShowsTheArrival() throws Exception {
		long id = destination(true, 1, 0);
		// 1.24 miles is within this message's 2-mile threshold, so it fires; the 0.5-mile message
		// added below is not yet in range.
		long near = message(id, "Almost there", 2f);
		ArrayList<ContactHolder> contacts = new ArrayList<ContactHolder>();
		// Both contacts hang off the firing message, so each number should get one text, in
		// insertion order.
		for (String number : new String[] { "5551230001", "5551230002" }) {
			ContactHolder c = new ContactHolder();
			c.setMessageId(near);
			c.setName("Friend");
			c.setNumber(number);
			c.setIsActive(1);
			contacts.add(c);
		}
		db.insertContact(contacts);
		message(id, "Nearly", 0.5f);

		fix(LAT, LNG);

		assertEquals(Arrays.asList("5551230001: [GeoRest : Almost there]",
				"5551230002: [GeoRest : Almost there]"), AllSms.sent);
		ArrayList<MessageHolder> messages = db.getAllMessages(id);
		// The fired message is set inactive so it cannot fire again; the out-of-range one stays
		// active and its status shows the current distance.
		assertEquals(0, messages.get(0).getIsActive());
		assertEquals(1, messages.get(1).getIsActive());
		assertEquals("1.24 Mile(s) away", messages.get(1).getStatusInfo());
		List<Notification> posted = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// One notification for the pass, built from the destination's address lines, not one per
		// contact.
		assertEquals(1, posted.size());
		assertEquals("Message sent : 12 Elm St, Dover, DE",
				String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent eta = shadowOf(app).getNextStartedActivity();
		assertEquals(EstimatedTimeForArrival.class.getName(), eta.getComponent().getClassName());
		assertEquals(id, eta.getLongExtra(LocationReceiver.KEY_LOCATION_ID, 0));
		// The arrival screen is started once, carrying the destination id, and nothing else is
		// started.
		assertNull(shadowOf(app).getNextStartedActivity());
		// One pass done: the receiver waits, disabled, for the next tick.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				app.getPackageManager().getComponentEnabledSetting(RECEIVER));
	}

	@Test
	public void mileAlarmInRangeRingsUntilDismissedThenShowsTheArrival() throws Exception {
		long id = destination(true, 0, 1);
		// The mile alarm fires because 1.24 miles is under 2; the time alarm below needs 2
		// minutes, but the estimate is 3, so it stays active.
		alarm(id, 1, 2f, 0);
		alarm(id, 0, 0f, 2);

		fix(LAT, LNG);

		ArrayList<AlarmHolder> alarms = db.getAllAlarmsFromId(id);
		assertEquals(0, alarms.get(0).getIsActive());
		assertEquals(1, alarms.get(1).getIsActive());
		assertEquals("3 Minute(s) away", alarms.get(1).getMessage());
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmNotification.class.getName(), ring.getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		String text = ring.getStringExtra(LocationReceiver.KEY_MESSAGE);
		// The ring text carries the alarm's own 2.0-mile threshold, not the measured distance; the
		// regex accepts any run of spaces before the unit.
		assertTrue(text, text.matches("2\\.0 +Mile\\(s\\) away"));

		// The device: an alarm sound, alarm volume up, ringer silent.
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(
				AudioManager.STREAM_ALARM, 5, 0);
		// Gives every media source a 60 s length so the shadow MediaPlayer can prepare and play;
		// the create listener collects each player the screen makes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AlarmNotification screen = Robolectric.buildActivity(AlarmNotification.class, ring).setup().get();
		assertEquals(text, ((TextView) screen.findViewById(R.id.message)).getText().toString());
		// The last player created belongs to the screen just built.
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying() && player.isLooping());

		// OK must stop the ringtone, open the arrival screen for the same destination and finish
		// the alarm screen.
		screen.findViewById(R.id.ok).performClick();
		assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		Intent eta = shadowOf(screen).getNextStartedActivity();
		assertEquals(EstimatedTimeForArrival.class.getName(), eta.getComponent().getClassName());
		assertEquals(id, eta.getLongExtra(LocationReceiver.KEY_LOCATION_ID, 0));
		assertTrue(screen.isFinishing());

		// Back leaves the screen, which Android then destroys: the ringtone stops with it.
		ActivityController<AlarmNotification> back = Robolectric.buildActivity(AlarmNotification.class, ring).setup();
		player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		back.get().onBackPressed();
		back.pause().stop().destroy();
		assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	@Test
	@Config(shadows = AllSms.class)
	public void withGpsAndNetworkOnAJourneyTextsOnceAndRingsOnce() throws Exception {
		// Text and alarm are both on, each with a 2-mile threshold the fix satisfies, so one pass
		// should send one text and ring once.
		long id = destination(true, 1, 1);
		ContactHolder c = new ContactHolder();
		c.setMessageId(message(id, "Almost there", 2f));
		c.setNumber("5551230001");
		c.setIsActive(1);
		db.insertContact(new ArrayList<ContactHolder>(Arrays.asList(c)));
		alarm(id, 1, 2f, 0);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Both providers on: the test expects only one provider's fixes to reach the receiver, so
		// the network fix and the GPS fix give a single broadcast.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Robolectric.buildActivity(MainActivity.class).setup();

		Location network = at(LAT, LNG);
		network.setProvider(LocationManager.NETWORK_PROVIDER);
		lm.simulateLocation(network);
		lm.simulateLocation(at(LAT, LNG));
		shadowOf(Looper.getMainLooper()).idle();
		int fixes = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if (RECEIVER.equals(sent.getComponent()))
				fixes++;
		assertEquals(1, fixes);
		awaitManifestReceiverPass();

		assertEquals(Arrays.asList("5551230001: [GeoRest : Almost there]"), AllSms.sent);
		int rings = 0;
		// Drains every started activity, since the arrival screen may also be among them, and
		// counts only the alarm screens.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;)
			if (AlarmNotification.class.getName().equals(started.getComponent().getClassName()))
				rings++;
		assertEquals(1, rings);
	}

	@Test
	public void within100mBothEstimatesReadReachedAndNoMinuteAlarmRings() throws Exception {
		long id = destination(true, 0, 1);
		// Time-based alarm at 5 minutes: without the near-destination case it would ring, since
		// the estimate would be under 5.
		alarm(id, 0, 0f, 5);

		// 0.0005 degrees of latitude short of the destination, about 56 m, inside the 100 m case.
		fix(LAT + 0.0175, LNG);

		DLocationHolder d = db.getLocationFromId(id);
		assertEquals("Reached at destination", d.getEstimated_distance());
		assertEquals("Reached at destination", d.getEstimated_time());
		AlarmHolder a = db.getAllAlarmsFromId(id).get(0);
		// The alarm keeps its initial text and stays active, and no activity is started, so
		// nothing rang.
		assertEquals("Calculating time", a.getMessage());
		assertEquals(1, a.getIsActive());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noActiveDestinationCancelsThePeriodicAlarmAndDisablesTheReceiver() throws Exception {
		// Inactive destination: the pass should find nothing to track and tear the tick down.
		destination(false, 1, 1);
		// Starts the tick first so the pass has a scheduled alarm to cancel; the count of 1
		// confirms it exists.
		new LocationBroadCastReceiverSwitch(app).startPeriodicAlarm();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());

		fix(LAT, LNG);

		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(AppUtil.isAlarmStarted);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				app.getPackageManager().getComponentEnabledSetting(RECEIVER));
	}

	@Test
	public void locationServiceOffOffersTheSettingsAndRequestsNothing() {
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Both providers off makes MainActivity show the dialog whose positive button opens
		// location settings.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, proving no fix
		// request was made for the receiver.
		assertNull(PendingIntent.getBroadcast(app, 0, new Intent(app, LocationReceiver.class),
				PendingIntent.FLAG_NO_CREATE));
	}

	private long destination(boolean active, int sendText, int setAlarm) {
		DLocationHolder d = new DLocationHolder();
		d.setAddressLine1("12 Elm St");
		d.setAddressLine2("");
		d.setCity("Dover");
		d.setState("DE");
		d.setCountry("");
		d.setZipcode("");
		// The destination sits 0.018 degrees north of the fix, stored as text the way the holder
		// takes it.
		d.setLatitude(String.valueOf(LAT + 0.018));
		d.setLongitude(String.valueOf(LNG));
		d.setIsAddress(1);
		d.setIsSendTextMessage(sendText);
		d.setIsSetAlarm(setAlarm);
		long id = db.insertDestinationLocation(d);
		// Only activated destinations are tracked; inactive rows let tests check the idle path.
		if (active)
			db.activateDestination(id);
		// Returns the row id, which messages and alarms use as their locationId.
		return id;
	}

	private long message(long locationId, String text, float miles) {
		MessageHolder m = new MessageHolder();
		m.setLocationId(locationId);
		m.setMessage(text);
		m.setIsActive(1);
		m.setIsMileBased(1);
		m.setMilesBeforeArrival(miles);
		// The returned id is what a ContactHolder's messageId points to.
		return db.insertMessage(m);
	}

	private void alarm(long locationId, int mileBased, float miles, int minutes) {
		AlarmHolder a = new AlarmHolder();
		a.setLocationId(locationId);
		a.setTitle("Wake up");
		a.setIsMileBased(mileBased);
		a.setMilesBeforeArrival(miles);
		// Setting isTimeBased to 1 - mileBased makes each alarm either mile-based or time-based,
		// never both or neither.
		a.setIsTimeBased(1 - mileBased);
		a.setMinutesBeforeArrival(minutes);
		a.setIsActive(1);
		db.insertAlarm(a);
	}

	private static Location at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	/** Lets the pass of the receiver registered from the manifest finish, and its messages run. */
	private void awaitManifestReceiverPass() throws InterruptedException {
		// The manifest receiver is found among the registered receivers; join waits up to 10 s for
		// its worker, and returns at once if that thread never started.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.broadcastReceiver instanceof LocationReceiver)
				((LocationReceiver) w.broadcastReceiver).calculateAndUpdateEstimateDistanceAndTime.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers one fix to a new receiver, as Android does, and lets its pass finish. */
	private void fix(double lat, double lng) throws InterruptedException {
		LocationReceiver receiver = new LocationReceiver();
		// The extra key is LocationClient.KEY_LOCATION_CHANGED, the key the receiver reads the fix
		// from.
		receiver.onReceive(app, new Intent(app, LocationReceiver.class)
				.putExtra("com.google.android.location.LOCATION", at(lat, lng)));
		receiver.calculateAndUpdateEstimateDistanceAndTime.join(10000);
		// Fails the test if the worker is still running after 10 s, rather than checking state the
		// pass has not written yet.
		assertFalse(receiver.calculateAndUpdateEstimateDistanceAndTime.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
