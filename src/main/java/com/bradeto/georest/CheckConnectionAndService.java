/*
 * Wraps a Context to answer two questions: whether a connected network exists, and whether
 * location fixes can be requested. checkForLocationService either shows a prompt that leads to the
 * location settings, or creates and connects a LocationClient. This same object receives that
 * client's callbacks: on success it registers a ten-second, high-accuracy request whose fixes
 * arrive as broadcasts to LocationReceiver, and on failure it shows a toast. onConnected reads the
 * locationClient field, so it can only run after checkForLocationService has taken its else
 * branch.
 */
package com.bradeto.georest;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.bradeto.georest.location.LocationServiceErrorMessages;
import com.bradeto.georest.receiver.LocationReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

/**
 * Checks the network, and asks for location fixes, delivered as broadcasts to LocationReceiver.
 */
public class CheckConnectionAndService implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Used for system services, the dialog and activity starts; the callers in this code pass
	 * their own activity.
	 */
	Context mContext;
	/**
	 * Null until checkForLocationService connects; onConnected reads it.
	 */
	LocationClient locationClient;

	public CheckConnectionAndService(Context mContext) {
		this.mContext = mContext;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable, as does a network that is
		// present but not connected.
		return info != null && info.isConnected();
	}

	/**
	 * With neither GPS nor the network provider on, offers the location settings. Otherwise
	 * connects to the location client, which then requests the updates.
	 */
	public void checkForLocationService() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Either provider being on is enough to go ahead.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			new AlertDialog.Builder(mContext)
					.setMessage("Location service is off. Turn it on to track your journey.")
					.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		} else {
			// This object is both the connection listener and the failure listener, so the outcome
			// lands in onConnected or onConnectionFailed below.
			locationClient = new LocationClient(mContext, this, this);
			locationClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// One fix every 10000 ms, at the highest accuracy.
		LocationRequest request = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10000);
		// Request code 0 with the same LocationReceiver intent yields the same PendingIntent on
		// every call, so repeated connects from each onResume register one broadcast target.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0,
				new Intent(mContext, LocationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		locationClient.requestLocationUpdates(request, pi);
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The error code is turned into readable text and shown as a toast; nothing retries the
		// connection.
		AppUtil.showMsg(LocationServiceErrorMessages.getErrorString(mContext, result.getErrorCode()), mContext);
	}
}
