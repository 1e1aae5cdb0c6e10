/*
 * Shows the alarms stored for one location, whose id arrives as the "LocationId" intent extra, and
 * keeps them current while the screen is alive. onCreate loads the alarms into the static
 * alarmHolders list, and a Timer then fires every two seconds, hands its work to the UI thread,
 * reloads that list from GeoRestDb and notifies the adapter. The timer started in onCreate is
 * cancelled in onDestroy.
 */
package com.bradeto.georest;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradeto.georest.adapters.AlarmListAdapter;
import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.AlarmHolder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ViewAlarmsFromSetAlarms extends ActionBarActivity implements View.OnClickListener {

	TextView title;

	public static long locationId;

	public static ArrayList<AlarmHolder> alarmHolders;

	LayoutInflater inflater;

	ListView alarmList;

	int index;

	int[] list_colors;

	GeoRestDb db;

	AlarmListAdapter adapter;

	TextView home;

	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();

		setContentView(R.layout.view_alarms);

		alarmList = (ListView) findViewById(R.id.alarmList);
		title = (TextView) findViewById(R.id.title);

		home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(this);
		home.setVisibility(View.GONE);

		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINVK-Bold_9.ttf"));

		inflater = LayoutInflater.from(this);
		list_colors = getResources().getIntArray(R.array.list_colors);

		index = 0;
		adapter = new AlarmListAdapter(this);

		db = new GeoRestDb(this);

		Intent i = getIntent();
		if (i != null) {
			// A missing extra yields 0, which the refresh runnable treats as no location and
			// skips.
			locationId = i.getLongExtra("LocationId", 0);
			alarmHolders = db.getAlarms(locationId);

			// With no alarms the adapter is never attached, and the title shows the empty text
			// instead.
			if (alarmHolders.size() > 0) {
				alarmList.setAdapter(adapter);
			} else {
				title.setText("No Alarm Available");
			}
		}
		timer = new Timer();
		// First run after 2000 ms, then every 2000 ms, on the Timer's own background thread.
		timer.scheduleAtFixedRate(timerTask, 2000, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further timer runs, so the refresh no longer queries the database after the
		// activity is gone.
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();

		CheckConnectionAndService conn = new CheckConnectionAndService(this);
		conn.checkForLocationService();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			new GotoHome().setHome(this);
			break;
		}
	}

	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			// The timer thread must not touch views, so the reload and notify are posted to the UI
			// thread.
			runOnUiThread(setEstimatedTimeAndDistance);
		}
	};

	private Runnable setEstimatedTimeAndDistance = new Runnable() {
		@Override
		public void run() {

			if (locationId > 0) {

				alarmHolders = db.getAlarms(locationId);
				adapter.notifyDataSetChanged();
			}
		}
	};

}
