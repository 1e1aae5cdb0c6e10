/*
 * Robolectric tests of the smaller receivers: the switch that schedules and cancels the repeating
 * tick and enables or disables LocationReceiver, the boot receiver that restarts the tick, the SMS
 * sent and delivered reports shown as toasts, and the mapping from connection error codes to
 * strings. The tests share the test application and its shadow AlarmManager, and each one starts
 * with the static AppUtil.isAlarmStarted flag cleared.
 */
package com.bradeto.georest.receiver;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.bradeto.georest.AppUtil;
import com.bradeto.georest.R;
import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.DLocationHolder;
import com.bradeto.georest.location.LocationServiceErrorMessages;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void resetAlarmFlag() {
		AppUtil.isAlarmStarted = false;
	}

	/**
	 * Reads LocationReceiver's component state, which the switch and the tick both change.
	 */
	private int locationReceiverState() {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, LocationReceiver.class));
	}

	@Test
	public void periodicTickReEnablesLocationReceiverUntilStopped() {
		LocationBroadCastReceiverSwitch sw = new LocationBroadCastReceiverSwitch(app);
		// With the flag already set, startPeriodicAlarm must schedule nothing, so repeated starts
		// cannot stack ticks.
		AppUtil.isAlarmStarted = true;
		sw.startPeriodicAlarm();
		assertNull(alarms.peekNextScheduledAlarm());

		AppUtil.isAlarmStarted = false;
		sw.startPeriodicAlarm();
		ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
		// Cleared, the flag allows one repeating alarm every 10000 ms.
		assertEquals(10000, tick.getIntervalMs());
		sw.disableBroadcastReceiver();
		// The receiver is disabled first, so an enabled state after the tick fires shows that the
		// tick re-enables it.
		alarms.fireAlarm(tick);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, locationReceiverState());

		// Stopping cancels the tick and disables the receiver; the start that follows schedules
		// again, showing stop clears the flag too.
		sw.stopPeriodicAlarm();
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, locationReceiverState());
		sw.startPeriodicAlarm();
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootRestartsTheTickOnlyWithAnActiveDestination() {
		GeoRestDb db = new GeoRestDb(app);
		DLocationHolder d = new DLocationHolder();
		d.setCity("Springfield");
		long id = db.insertDestinationLocation(d);
		// The destination was inserted but never activated, so boot must not schedule a tick.
		boot();
		assertNull(alarms.peekNextScheduledAlarm());

		db.activateDestination(id);
		boot();
		ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
		// After activation, boot schedules the tick, and its PendingIntent targets
		// AlarmBroadcastReceiver.
		assertEquals(AlarmBroadcastReceiver.class.getName(),
				shadowOf(tick.operation).getSavedIntent().getComponent().getClassName());
	}

	// Sends the report the way the SMS service does: the app's PendingIntent with a result code.
	private String report(Class<?> receiver, int resultCode) throws Exception {
		// Clearing earlier toasts lets a null result mean this code showed none.
		ShadowToast.reset();
		PendingIntent.getBroadcast(app, 0, new Intent(app, receiver), 0).send(app, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void smsReportsToastEachKnownResultOnly() throws Exception {
		assertEquals("GeoRest : SMS Sent", report(SmsSentReceiver.class, Activity.RESULT_OK));
		assertEquals("GeoRest : SMS generic failure",
				report(SmsSentReceiver.class, SmsManager.RESULT_ERROR_GENERIC_FAILURE));
		assertEquals("GeoRest : SMS no service", report(SmsSentReceiver.class, SmsManager.RESULT_ERROR_NO_SERVICE));
		assertEquals("GeoRest : SMS null PDU", report(SmsSentReceiver.class, SmsManager.RESULT_ERROR_NULL_PDU));
		assertEquals("GeoRest : SMS radio off", report(SmsSentReceiver.class, SmsManager.RESULT_ERROR_RADIO_OFF));
		// RESULT_CANCELED is not a send result the receiver knows, so no toast appears.
		assertNull(report(SmsSentReceiver.class, Activity.RESULT_CANCELED));

		assertEquals("GeoRest : SMS delivered", report(SmsDeliveredReceiver.class, Activity.RESULT_OK));
		assertEquals("GeoRest : SMS not delivered", report(SmsDeliveredReceiver.class, Activity.RESULT_CANCELED));
		// The delivery report only knows RESULT_OK and RESULT_CANCELED; an error code shows
		// nothing.
		assertNull(report(SmsDeliveredReceiver.class, SmsManager.RESULT_ERROR_GENERIC_FAILURE));
	}

	@Test
	public void connectionErrorCodesGiveTheirMessage() {
		assertEquals(app.getString(R.string.connection_error_missing),
				LocationServiceErrorMessages.getErrorString(app, ConnectionResult.SERVICE_MISSING));
		assertEquals(app.getString(R.string.connection_error_unknown),
				LocationServiceErrorMessages.getErrorString(app, ConnectionResult.SUCCESS));
	}
}
