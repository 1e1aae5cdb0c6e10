/*
 * After the device boots, reschedules the repeating alarm if the database still holds at least one
 * destination. Alarms registered with AlarmManager do not survive a reboot. With no destinations,
 * polling stays off.
 */
package com.bradeto.georest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.DLocationHolder;

import java.util.ArrayList;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("BootReceiver called", "BootReceiver called");
		GeoRestDb db = new GeoRestDb(context);
		ArrayList<DLocationHolder> locationHolders = db.getDLocations();
		if (locationHolders.size() > 0) {
			LocationBroadCastReceiverSwitch lr = new LocationBroadCastReceiverSwitch(
					context);
			lr.startPeriodicAlarm();
		}
	}
}
