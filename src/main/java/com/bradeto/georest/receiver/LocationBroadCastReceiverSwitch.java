/*
 * Controls the polling cycle: a repeating alarm whose firings enable LocationReceiver, plus
 * switches that turn that receiver component on or off. startPeriodicAlarm schedules the alarm and
 * sets the static AppUtil.isAlarmStarted flag. stopPeriodicAlarm clears the flag, cancels the
 * alarm and disables the receiver. Both build the same Intent with request code 0, so the
 * PendingIntent used to cancel matches the one that was scheduled.
 */
package com.bradeto.georest.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bradeto.georest.AppUtil;

public class LocationBroadCastReceiverSwitch {

	Context mContext;

	public LocationBroadCastReceiverSwitch(Context mContext) {
		this.mContext = mContext;
	}

	public void startPeriodicAlarm() {
		
		// Skips scheduling when a call in this process has already set the flag.
		if (!AppUtil.isAlarmStarted) {
			AppUtil.isAlarmStarted = true;
			Intent intent = new Intent(mContext, AlarmBroadcastReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent,
					0);
			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			
			// The system may shift inexact repeating alarms, so 10000 ms is a target rather than a
			// fixed period; the first firing is due at once.
			int interval = 10000; // 10 sec
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), interval, pi);
			Log.i("Alarm started", "Alarm started");
		}
	}

	public void stopPeriodicAlarm() {
		
		AppUtil.isAlarmStarted = false;
		Intent intent = new Intent(mContext, AlarmBroadcastReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
				0);
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		disableBroadcastReceiver();
		Log.i("Alarm stoped", "Alarm stoped");
	}

	public void disableBroadcastReceiver() {
		ComponentName receiver = new ComponentName(mContext,
				LocationReceiver.class);
		PackageManager pm = mContext.getPackageManager();

		// DONT_KILL_APP keeps the process alive while the state changes; the disabled state
		// persists until enableBroadcastReceiver runs.
		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		Log.i("Location Broadcast receiver disabled",
				"Location Broadcast receiver disabled");

	}

	public void enableBroadcastReceiver() {
		ComponentName receiver = new ComponentName(mContext,
				LocationReceiver.class);
		PackageManager pm = mContext.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		Log.i("Location broadcast receiver enabled",
				"Location broadcast receiver enabled");
	}
}
