/*
 * Stand-in for Google Play services (not the real library): the Play services app cannot run in
 * this host, so the callback interfaces of its location client are written here from the app's
 * calls. See LocationClient.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
