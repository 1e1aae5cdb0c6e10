/*
 * Reports the delivery result of each SMS part sent by LocationReceiver as a toast and a log line.
 * It reads the result code the platform sets on the broadcast; codes other than OK and CANCELED
 * produce nothing.
 */
package com.bradeto.georest.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class SmsDeliveredReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		switch (getResultCode()) {
		case Activity.RESULT_OK:
			Toast.makeText(context, "GeoRest : SMS delivered",
					Toast.LENGTH_SHORT).show();
			Log.i("GeoRest", "SMS delivered");
			break;
		case Activity.RESULT_CANCELED:
			Toast.makeText(context, "GeoRest : SMS not delivered",
					Toast.LENGTH_SHORT).show();
			Log.i("GeoRest", "SMS not delivered");
			break;
		}
	}
}
