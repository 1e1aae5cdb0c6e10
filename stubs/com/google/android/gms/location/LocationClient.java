/*
 * Stand-in for Google Play services' fused location client (not the real library). The real one
 * only talks to the Play services app, which cannot run in this host. This one forwards the
 * device's own LocationManager fixes to the requested PendingIntent under KEY_LOCATION_CHANGED.
 * Like the fused provider it hands on one stream of fixes: the GPS provider's when it is enabled,
 * else the network provider's. It connects whenever the device has a LocationManager and reports
 * SERVICE_MISSING otherwise.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

	public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

	/** One request per PendingIntent: a new request for an equal intent replaces the old one. */
	private static final Map<PendingIntent, LocationListener> requests = new HashMap<PendingIntent, LocationListener>();

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private LocationManager locationManager;

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
		} else {
			callbacks.onConnected(null);
		}
	}

	public void requestLocationUpdates(LocationRequest request, final PendingIntent callbackIntent) {
		LocationListener old = requests.remove(callbackIntent);
		if (old != null)
			locationManager.removeUpdates(old);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				try {
					callbackIntent.send(context, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
				} catch (PendingIntent.CanceledException e) {
					locationManager.removeUpdates(this);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		requests.put(callbackIntent, listener);
		String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		locationManager.requestLocationUpdates(provider, request.interval, 0, listener,
				Looper.getMainLooper());
	}
}
