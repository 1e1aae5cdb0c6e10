/*
 * Robolectric tests for the destination form in MainActivity and for the SelectRemainderType
 * choice screen that follows it. GeocoderShadow replaces the geocoder, and the tests set and read
 * its static fields around each lookup. setUp clears those fields and makes AsyncTask work run
 * inline on the calling thread. Each form test types six values, clicks proceed and idles the main
 * looper, then checks the latest toast, the recorded query and the started intent. Choice tests
 * build the screen around holder() and use assertStarted to match the started intent against the
 * LOCATION row it names.
 */
package com.bradeto.georest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.DLocationHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs 2 and 3: enter a destination, then choose alarm, message or both. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DestinationTest.GeocoderShadow.class)
public class DestinationTest {

	/**
	 * Robolectric's ShadowGeocoder keeps its results per instance and does not serve the blocking
	 * getFromLocationName(String, int) NewAddress calls; this one answers it from a static list
	 * (null: the geocoder service fails with IOException).
	 */
	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		/**
		 * Holds the last name passed to the lookup. If it stays null, validation or the network
		 * check stopped the form before any geocoding.
		 */
		static String query;
		/**
		 * The lookup answer, shared by every Geocoder instance. Null makes the lookup throw
		 * IOException, and an empty list stands for an address with no match.
		 */
		static List<Address> found;

		/**
		 * Reports a geocoder as available on every call.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * The max argument is ignored, and the same list object is handed back each time.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws IOException {
			query = name;
			if (found == null) throw new IOException("service down");
			return found;
		}
	}

	private MainActivity form;

	@Before
	public void setUp() {
		// The shadow's fields are static and outlive a test, so they are cleared before each one.
		GeocoderShadow.query = null;
		GeocoderShadow.found = null;
		// With a direct executor, the background lookup runs during the click itself. The looper
		// idle in proceed then delivers whatever was posted back to the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void openForm(String... values) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// any typing.
		form = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (values.length > 0) type(values);
	}

	/** Types address line 1 and 2, city, state, country and zip code into the form. */
	private void type(String... values) {
		// The field order matches the values passed in. Fewer than six values would throw
		// ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.addressLine1, R.id.addressLine2, R.id.city, R.id.state, R.id.country, R.id.zipcode };
		for (int i = 0; i < ids.length; i++)
			((TextView) form.findViewById(ids[i])).setText(values[i]);
	}

	private void proceed() {
		form.findViewById(R.id.proceed).performClick();
		// Runs the work the click posted to the main thread, so toasts and started intents are
		// visible to the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void formRefusesMissingCityThenStateAndOffersStoredValues() {
		GeoRestDb db = new GeoRestDb(RuntimeEnvironment.getApplication());
		// Two identical rows are stored. The city list below holds Pune only once, so stored
		// suggestions are deduplicated, and empty stored values such as addressLine2 are not
		// offered.
		db.insertDestinationLocation(holder());
		db.insertDestinationLocation(holder());
		openForm();
		assertEquals(Collections.singletonList("Pune"), items(R.id.city));
		assertEquals(0, items(R.id.addressLine2).size());
		// No stored row has India as its country, yet India is offered.
		assertTrue(items(R.id.country).contains("India"));
		// A city made only of spaces counts as missing.
		type("12 Main St", "", "   ", "MH", "", "");

		proceed();
		assertEquals("Please enter city", ShadowToast.getTextOfLatestToast());
		// City is checked before state. The first proceed reports the city, and the state message
		// appears only once the city is filled.
		type("12 Main St", "", "Pune", "", "", "");
		proceed();
		assertEquals("Please enter state", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached the geocoder or opened another screen.
		assertNull(GeocoderShadow.query);
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void geocodedAddressOpensSelectRemainderTypeWithTheHolder() {
		Address address = new Address(Locale.US);
		address.setLatitude(18.52);
		address.setLongitude(73.85);
		GeocoderShadow.found = Collections.singletonList(address);
		openForm(" 12 Main St ", "", " Pune ", "MH", "India", "");
		proceed();

		assertEquals("12 Main St, Pune, MH, India", GeocoderShadow.query);
		Dialog wait = ShadowDialog.getLatestDialog();
		// A progress dialog was shown for the lookup and is dismissed once the lookup ends.
		assertTrue(wait instanceof ProgressDialog && !wait.isShowing());
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(SelectRemainderType.class.getName(), next.getComponent().getClassName());
		DLocationHolder h = (DLocationHolder) next.getSerializableExtra("Serialization");
		assertEquals("12 Main St||Pune|MH|India||18.52|73.85|1", String.join("|", h.getAddressLine1(),
				h.getAddressLine2(), h.getCity(), h.getState(), h.getCountry(), h.getZipcode(),
				h.getLatitude(), h.getLongitude(), "" + h.getIsAddress()));
	}

	@Test
	public void noNetworkUnknownAddressAndGeocoderFailureAreReported() {
		openForm("", "", "Pune", "MH", "", "411001");
		ConnectivityManager cm = form.getSystemService(ConnectivityManager.class);
		// Kept so the connected state can be restored after the offline check.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// With the network down, the form refuses before geocoding, as the null query shows.
		proceed();
		assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());
		assertNull(GeocoderShadow.query);

		shadowOf(cm).setActiveNetworkInfo(online);
		// An empty answer means the address was not found.
		GeocoderShadow.found = new ArrayList<>();
		proceed();
		assertEquals("Pune, MH, 411001", GeocoderShadow.query);
		assertEquals("Couldn't get location of given address information. Please check entered address.",
				ShadowToast.getTextOfLatestToast());

		// Null makes the shadow throw IOException, which is reported as a server failure rather
		// than a bad address.
		GeocoderShadow.found = null;
		proceed();
		assertEquals("Couldn't connect to server", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		// The next lookup is tried afresh once the service is back.
		GeocoderShadow.found = new ArrayList<>();
		proceed();
		assertEquals("Couldn't get location of given address information. Please check entered address.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosingTheAlarmStoresTheDestinationAndOpensSetAlarm() {
		SelectRemainderType screen = openChoice();
		// Selecting only the alarm row leads to SetAlarm with type 1 and a row flagged alarm on,
		// message off.
		screen.findViewById(R.id.setAlarmLayout).performClick();
		screen.findViewById(R.id.proceed).performClick();
		assertStarted(screen, SetAlarm.class, 1, "1|0");
	}

	@Test
	public void choiceIsRequiredAndSetsTheRemainderType() {
		SelectRemainderType screen = openChoice();
		// Proceeding with nothing selected is refused and writes no LOCATION row, so a row is
		// stored only once a choice is made.
		screen.findViewById(R.id.next).performClick();
		assertEquals("Select one of the above options to proceed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		GeoRestDb db = new GeoRestDb(screen);
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "LOCATION"));

		// The alarm checkbox plus the message row gives both choices through the proceed layout:
		// type 3, flags 1|1.
		screen.findViewById(R.id.setAlarm).performClick();
		screen.findViewById(R.id.sendTextMsgLayout).performClick();
		screen.findViewById(R.id.proceedLayout).performClick();
		assertStarted(screen, SetAlarm.class, 3, "1|1");

		// The selection stays on the screen after proceeding. Clicking the alarm checkbox again
		// clears it and leaves only the message, so the result is SetMessages with type 2 and
		// flags 0|1.
		screen.findViewById(R.id.setAlarm).performClick();
		screen.findViewById(R.id.proceed).performClick();
		assertStarted(screen, SetMessages.class, 2, "0|1");
	}

	private List<String> items(int id) {
		// Reads the suggestions a form field offers through its adapter, in adapter order.
		AutoCompleteTextView field = (AutoCompleteTextView) form.findViewById(id);
		List<String> list = new ArrayList<>();
		for (int i = 0; i < field.getAdapter().getCount(); i++)
			list.add((String) field.getAdapter().getItem(i));
		return list;
	}

	/** The destination as NewAddress hands it over. */
	private static DLocationHolder holder() {
		// Zip code 02134 keeps its leading zero through the LOCATION row, as assertStarted
		// expects.
		DLocationHolder h = new DLocationHolder();
		h.setAddressLine1("12 Main St");
		h.setAddressLine2("");
		h.setCity("Pune");
		h.setState("MH");
		h.setCountry("");
		h.setZipcode("02134");
		h.setLatitude("18.52");
		h.setLongitude("73.85");
		h.setIsAddress(1);
		return h;
	}

	private static SelectRemainderType openChoice() {
		// Handed over under the same Serialization key that the form uses when it opens
		// SelectRemainderType.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectRemainderType.class)
				.putExtra("Serialization", holder());
		return Robolectric.buildActivity(SelectRemainderType.class, intent).setup().get();
	}

	/** Checks the started screen and the LOCATION row it was given: alarm|message flags. */
	private static void assertStarted(SelectRemainderType screen, Class<?> target, int type, String flags) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(target.getName(), next.getComponent().getClassName());
		assertEquals(type, next.getIntExtra("RemainderType", 0));
		// A missing LocationId gives -1, for which no row is found, and moveToFirst then fails the
		// test.
		long id = next.getLongExtra("LocationId", -1);
		Cursor c = new GeoRestDb(screen).getReadableDatabase().rawQuery("SELECT City, Zipcode, DestLatitude, IsAddress,"
				+ " Status, IsSetAlarm, IsSendTextMessage, DateTime FROM LOCATION WHERE LocationId = ?",
				new String[] { String.valueOf(id) });
		assertTrue(c.moveToFirst());
		// Joins eight columns, each followed by a bar. A null column would appear as the text null
		// and fail the match.
		String row = "";
		for (int i = 0; i < 8; i++)
			row += c.getString(i) + "|";
		c.close();
		// For flags 1|0 the expected text is Pune|02134|18.52|1|0|1|0|, with Status required to be
		// 0. A DateTime follows: two digits, two digits and four digits separated by spaces, then
		// a space, hh:mm:ss and a final bar. The row text serves as the failure message.
		assertTrue(row, row.matches("Pune\\|02134\\|18.52\\|1\\|0\\|" + flags.replace("|", "\\|")
				+ "\\|\\d\\d \\d\\d \\d{4} \\d\\d:\\d\\d:\\d\\d\\|"));
	}
}
