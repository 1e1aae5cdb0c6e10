/*
 * Re-enables LocationReceiver each time the repeating alarm fires, so the next location broadcast
 * gets processed.
 */
package com.bradeto.georest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		LocationBroadCastReceiverSwitch sf = new LocationBroadCastReceiverSwitch(context);
		sf.enableBroadcastReceiver();
		Log.i("Alarm receiver called", "Alarm receiver called");

	}
}
