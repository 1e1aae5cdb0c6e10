/*
 * Shows the address of one destination, given by the LocationId extra, and refreshes its distance
 * and arrival time every two seconds from values stored in the database. A java.util.Timer posts a
 * Runnable through a main-thread Handler on each tick, so getEstimatedTimeAndDistance reads the
 * destination row and updates the views on the UI thread. Stored text estimates are shown as they
 * are, a missing distance is computed from the stored current position, and a minute count becomes
 * a clock time. Refreshing stops once an estimate reads "Reached at destination" or the row is
 * gone.
 */
package com.bradeto.georest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.CLHolder;
import com.bradeto.georest.holders.DLocationHolder;
import com.bradeto.georest.table.fields.DLocation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class shows time and distance to the active destination found in
 * location table. This time and distance(miles) is calculated from the
 * current location of the user and refreshed every 2 seconds.
 */

public class EstimatedTimeForArrival extends ActionBarActivity implements
		View.OnClickListener {

	TextView home, endThisJourney, address, distance, time, travelTime;
	TextView viewAlarms, viewMessage, destinationAddress;
	Timer mTimer;
	Handler mHandler;

	GeoRestDb db;
	long dLocationId;
	DLocationHolder dLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();

		setContentView(R.layout.estimated_time_for_arrival);
		Intent i = getIntent();
		if (i != null)
			dLocationId = i.getLongExtra("LocationId", 0);

		address = (TextView) findViewById(R.id.address);
		distance = (TextView) findViewById(R.id.distance);
		time = (TextView) findViewById(R.id.time);
		travelTime = (TextView) findViewById(R.id.travelTime);
		endThisJourney = (TextView) findViewById(R.id.endThisJourney);
		viewAlarms = (TextView) findViewById(R.id.view_alarms);
		viewMessage = (TextView) findViewById(R.id.view_messages);
		destinationAddress = (TextView) findViewById(R.id.destinationAddress);

		destinationAddress.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/DINVK-Bold_9.ttf"));

		home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(this);
		endThisJourney.setOnClickListener(this);
		viewAlarms.setOnClickListener(this);
		viewMessage.setOnClickListener(this);

		// Must exist before startTimer, because the first tick runs at once and posts to this
		// Handler.
		mHandler = new Handler();
		db = new GeoRestDb(this);

		// A destination that is gone shows no address; the first refresh then shows 0:00.
		dLocation = db.getLocationFromId(dLocationId);
		// A map-picked destination shows only its first address line.
		if (dLocation != null && dLocation.getIsMap() == 1) {

			address.setText(dLocation.getAddressLine1());
			destinationAddress.setText(dLocation.getAddressLine1());
		} else if (dLocation != null) {

			String zipcode = dLocation.getZipcode();
			zipcode = zipcode.equals("") ? "" : ", " + zipcode;

			String add1 = dLocation.getAddressLine1();
			add1 = add1.equals("") ? "" : add1 + ", ";

			String add2 = dLocation.getAddressLine2();
			add2 = add2.equals("") ? "" : add2 + ", ";

			String country = dLocation.getCountry();
			country = country.equals("") ? "" : ", " + country;

			// Empty parts drop together with their separator, e.g. "12 Main St", "",
			// "Springfield", "IL", "", "62701" gives "12 Main St, Springfield, IL, 62701".
			address.setText(add1 + add2 + dLocation.getCity() + ", "
					+ dLocation.getState() + country + zipcode);
			destinationAddress.setText(add1 + add2 + dLocation.getCity() + ", "
					+ dLocation.getState() + country + zipcode);
		}

		startTimer();
	}

	// Thread to update time and distance to the destination location
	public void startTimer() {
		// The zero delay gives an immediate first refresh; mTimerTask is a single instance and a
		// TimerTask can be scheduled only once, so a second call here would throw
		// IllegalStateException.
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(mTimerTask, 0, 2000);
	}

	public void stopTimer() {
		mTimer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		new CheckConnectionAndService(this).checkForLocationService();
		// onCreate has already created the timer, so this starts one only when none exists in this
		// instance.
		if (mTimer == null)
			startTimer();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Timer.cancel may be called more than once, so the later call in onDestroy is harmless.
		stopTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
	}

	/**
	 * Runs on the Timer's background thread, so it only posts the work to the Handler instead of
	 * touching views.
	 */
	TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {
			mHandler.post(timeAndDistanceRunnable);
		}
	};

	private Runnable timeAndDistanceRunnable = new Runnable() {

		public void run() {
			getEstimatedTimeAndDistance();
		}
	};

	@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
	private void getEstimatedTimeAndDistance() {
		try {
			dLocation = db.getLocationFromId(dLocationId);
			if(dLocation == null) {
				time.setText("0:00");
				travelTime.setText("0:00");
				stopTimer();
			} else {
				// With no stored distance, a straight-line distance is computed from the last
				// stored current position.
				if (dLocation.getEstimated_distance() == null) {
					CLHolder cl = db.getCurrentLocation();
					if (cl != null) {
						double curLat = Double.parseDouble(cl.getLatitude());
						double curLng = Double.parseDouble(cl.getLongitude());

						float[] results = new float[1];
						// distanceBetween writes the distance in metres into results[0], and
						// AppUtil formats it for display.
						Location.distanceBetween(curLat, curLng,
								Double.parseDouble(dLocation.getLatitude()),
								Double.parseDouble(dLocation.getLongitude()),
								results);

						if (results.length > 0) {
							distance.setText(AppUtil.getRoundedEstimatedDistance(results[0]) + " Mile(s)");
						}
					}
				} else {
					if (dLocation.getEstimated_distance().equals("Reached at destination")) {
						distance.setText("Reached at destination");
						// Cancelling here does not end this tick, so the time block below still
						// runs once.
						mTimer.cancel();
					} else {
						distance.setText(dLocation.getEstimated_distance());
					}
				}

				if (dLocation.getEstimated_time() != null) {
					if (dLocation.getEstimated_time().equals("Reached at destination")) {

						time.setText("Reached at destination");
						travelTime.setText("Reached at destination");
						mTimer.cancel();
					} else {

						String estimatedTime = dLocation.getEstimated_time();

						// An empty time estimate leaves the time views unchanged.
						if (!estimatedTime.equals("")) {
							if (estimatedTime.equals("Calculating time")) {
								time.setText("Calculating time");
								travelTime.setText("Calculating time");
							} else {
								// set the time to the clock.
								Calendar now = Calendar.getInstance();
								// The estimate is a minute count added to now, e.g. "25" at 2:50
								// PM shows "03:15 PM" and "25 Minute(s)".
								now.add(Calendar.MINUTE,
										Integer.parseInt(estimatedTime));

								SimpleDateFormat df = new SimpleDateFormat(
										"hh:mm aa");
								time.setText(df.format(now.getTime()));
								travelTime
										.setText(estimatedTime + " Minute(s)");
							}
						}
					}
				} else {
					time.setText("Calculating time");
					travelTime.setText("Calculating time");
				}
			}
			
		} catch (Exception e) {
			// Any failure, such as a non-numeric estimate or coordinate, is printed; the views
			// keep their earlier text and the timer keeps running.
			e.printStackTrace();
		}
	}

	private void showEndJourneyAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to end this journey?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// With no destination loaded, Yes does nothing.
								if (dLocation != null) {
									// Deactivating the location and all the
									// alarms and message.
									dLocation.setIsActive(0);
									db.updateDLocation(dLocation);
									db.setLocationStatus(dLocationId, DLocation.STATUS_COMPLETED);
									deactivateAll();

									Intent intent = new Intent(
											EstimatedTimeForArrival.this,
											MainActivity.class);
									// Clearing the task keeps Back from returning to this finished
									// journey.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("DISPLAY_ADDRESS_FORM",true);
									startActivity(intent);
									finish();
								}
							}
						});
		// No needs no action, because the dialog closes itself when a button is clicked.
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		Dialog d = builder.create();
		d.show();
	}

	/**
	 * Runs after this destination is marked inactive and completed.
	 */
	private void deactivateAll() {
		// Locations
		db.deactivateAllDestination();
		// Alarm
		db.deactivateAllAlarms();
		// Message
		db.deactivateAllMessages();
		// Contact
		db.deactivateAllContacts();
	}

	private void viewAlarms() {
		startActivity(new Intent(this, ViewAlarmsFromSetAlarms.class).putExtra("LocationId",
				dLocationId));
	}

	private void viewMessage() {
		startActivity(new Intent(this, ViewMessage.class).putExtra("LocationId",
				dLocationId));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Home and the end-journey control both open the same confirmation.
		case R.id.home:
			showEndJourneyAlert();
			break;
		case R.id.view_alarms:
			viewAlarms();
			break;
		case R.id.view_messages:
			viewMessage();
			break;
		case R.id.endThisJourney:
			showEndJourneyAlert();
			break;
		}
	}
}
