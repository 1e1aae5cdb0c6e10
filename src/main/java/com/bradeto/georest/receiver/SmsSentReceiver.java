/*
 * Reports the send result of each SMS part sent by LocationReceiver as a toast and a log line. The
 * platform sets the result code on the broadcast: OK on success, or one of the four SmsManager
 * error codes handled here. Any other code falls through the switch with no output.
 */
package com.bradeto.georest.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

public class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getResultCode reads the code attached to this broadcast, not an Intent extra.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			Toast.makeText(context, "GeoRest : SMS Sent", Toast.LENGTH_SHORT)
					.show();
			Log.i("GeoRest", "SMS Sent");
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			Toast.makeText(context, "GeoRest : SMS generic failure",
					Toast.LENGTH_SHORT).show();
			Log.i("GeoRest", "SMS generic failure");
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			Toast.makeText(context, "GeoRest : SMS no service",
					Toast.LENGTH_SHORT).show();
			Log.i("GeoRest", "GeoRest : SMS no service");
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			Toast.makeText(context, "GeoRest : SMS null PDU", Toast.LENGTH_SHORT)
					.show();
			Log.i("GeoRest", "SMS null PDU");
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			Toast.makeText(context, "GeoRest : SMS radio off", Toast.LENGTH_SHORT)
					.show();
			Log.i("GeoRest", "SMS radio off");
			break;
		}
	}
}
