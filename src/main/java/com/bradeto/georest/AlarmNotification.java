package com.bradeto.georest;

import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.bradeto.georest.receiver.LocationReceiver;

/**
 * Started by LocationReceiver when an alarm is reached: shows its text and sounds the alarm
 * until dismissed, then shows the arrival estimate for the destination.
 */
public class AlarmNotification extends ActionBarActivity implements View.OnClickListener {

	Ringtone ringtone;
	long locationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_notification);
		getSupportActionBar().hide();
		Intent i = getIntent();
		locationId = i.getLongExtra(LocationReceiver.KEY_LOCATION_ID, 0);
		((TextView) findViewById(R.id.message)).setText(i.getStringExtra(LocationReceiver.KEY_MESSAGE));
		findViewById(R.id.ok).setOnClickListener(this);

		ringtone = RingtoneManager.getRingtone(this,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		if (ringtone != null) {
			// An alarm sounds at the alarm volume, also when the ringer is silenced.
			ringtone.setStreamType(AudioManager.STREAM_ALARM);
			// Before API 28 the ringtone cannot loop and plays once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				ringtone.setLooping(true);
			ringtone.play();
		}
	}

	@Override
	public void onClick(View v) {
		if (ringtone != null)
			ringtone.stop();
		startActivity(new Intent(this, EstimatedTimeForArrival.class).putExtra("LocationId", locationId));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back or a new screen after turning the phone must not leave this ringtone sounding.
		if (ringtone != null)
			ringtone.stop();
	}
}
