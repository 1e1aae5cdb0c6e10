/*
 * Handles a delivered location fix. It stores the current position, then a worker thread measures
 * the distance to every saved destination. For each destination it refreshes the distance and time
 * estimate and checks each message and alarm against its mile or minute threshold. A threshold
 * that is met deactivates the entry and posts a Bundle to mHandler, which either sends the SMS to
 * each contact and opens the arrival screen, or opens the alarm screen. After the pass the
 * receiver disables itself until the next alarm; with no destinations it stops the alarm.
 */
package com.bradeto.georest.receiver;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.SmsManager;
import android.util.Log;

import com.bradeto.georest.AppUtil;
import com.bradeto.georest.EstimatedTimeForArrival;
import com.bradeto.georest.MainActivity;
import com.bradeto.georest.R;
import com.bradeto.georest.db.GeoRestDb;
import com.bradeto.georest.holders.AlarmHolder;
import com.bradeto.georest.holders.CLHolder;
import com.bradeto.georest.holders.ContactHolder;
import com.bradeto.georest.holders.DLocationHolder;
import com.bradeto.georest.holders.MessageHolder;

import java.util.ArrayList;

public class LocationReceiver extends BroadcastReceiver {

	public static final String KEY_MESSAGE = "Message";
	public static final String KEY_ADDRESS = "Address";
	public static final String KEY_CONTACTS = "Contacts";
	public static final String KEY_LOCATION_ID = "LocationId";
	public static final String KEY_MESSAGE_ID = "MessageId";
	/**
	 * MESSAGE_TYPE selects the mHandler branch; RING_ALARM and SEND_MESSAGE are its two values.
	 */
	private final String MESSAGE_TYPE = "MessageType";
	private final int RING_ALARM = 1;
	private final int SEND_MESSAGE = 2;
	Context mContext;
	/**
	 * location, curLat and curLng are written by onReceive before the worker thread starts, and it
	 * reads them as the origin of every distance.
	 */
	Location location;
	double curLat;
	double curLng;
	/**
	 * The worker only starts after onReceive has assigned this field, so the worker never sees it
	 * null.
	 */
	GeoRestDb db;
	/**
	 * Serves as the notification number and, one below its post-incremented value, as the
	 * notification id; e.g. the first send shows number 1 under id 1 and leaves the counter at 2.
	 */
	private int notificationCnt = 1;

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the receiver; the
	 * worker thread posts here so SMS sending and activity starts run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				Bundle bundle = msg.getData();
				int TYPE = bundle.getInt(MESSAGE_TYPE);
				switch (TYPE) {
				case RING_ALARM:
					if (bundle != null) {
						Intent i = new Intent();
						i.putExtra(KEY_MESSAGE, bundle.getString(KEY_MESSAGE));
						i.putExtra(KEY_LOCATION_ID,
								bundle.getLong(KEY_LOCATION_ID));
						// Started by class name with NEW_TASK because mContext is not an Activity;
						// the extras carry the alarm text and the destination id.
						i.setClassName("com.bradeto.georest",
								"com.bradeto.georest.AlarmNotification");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);
					}
					break;
				case SEND_MESSAGE:
					String address = bundle.getString(KEY_ADDRESS);
					long locationId = bundle.getLong(KEY_LOCATION_ID);
					String message = bundle.getString(KEY_MESSAGE);
					long messageId = bundle.getLong(KEY_MESSAGE_ID);
					// Contacts are looked up by message id; with none, nothing is sent and no
					// screen opens, though the message was already marked inactive before posting.
					db = new GeoRestDb(mContext);
					ArrayList<ContactHolder> contacts = db
							.getContacts(messageId);
					if (contacts.size() > 0) {
						for (ContactHolder contactHolder : contacts) {
							sendSMS(contactHolder.getNumber(), message);
						}
						sendNotificationOfMessageSend(address);

						Intent intent = new Intent(mContext,
								EstimatedTimeForArrival.class);
						// NEW_TASK with CLEAR_TASK clears any existing task for the arrival screen
						// before it opens with the destination id.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra(KEY_LOCATION_ID, locationId);
						mContext.startActivity(intent);
					}
					break;

				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Runs one pass over all destinations off the receiver's thread, using the coordinates and db
	 * that onReceive set.
	 */
	Thread calculateAndUpdateEstimateDistanceAndTime = new Thread(
			new Runnable() {

				@Override
				public void run() {
					try {
						ArrayList<DLocationHolder> locationHolders = db
								.getDLocations();
						if (locationHolders.size() != 0) {
							for (DLocationHolder dLocationHolder : locationHolders) {
								float[] results = new float[1];
								// distanceBetween writes the straight-line distance in metres into
								// results[0]. Coordinates are stored as strings, and one that
								// fails to parse throws into the catch below, ending the pass and
								// skipping the disable step.
								Location.distanceBetween(curLat, curLng, Double
										.parseDouble(dLocationHolder
												.getLatitude()), Double
										.parseDouble(dLocationHolder
												.getLongitude()), results);
								if (results.length > 0) {
									float distance = results[0];
									// The estimate is refreshed before any threshold check, so the
									// saved distance and time reflect this fix even when nothing
									// fires.
									updateDestinationLocation(dLocationHolder,
											distance, AppUtil.speed);

									if (dLocationHolder.getIsSendTextMessage() == 1) {
										ArrayList<MessageHolder> messageHolders = db
												.getMessages(dLocationHolder
														.getLocationId());
										// Mile and time checks run independently, so an entry
										// flagged for both goes through both.
										for (MessageHolder messageHolder : messageHolders) {
											if (messageHolder.getIsMileBased() == 1) {
												resetMileBasedMessage(distance, messageHolder,
														dLocationHolder);
											}
											if (messageHolder.getIsTimeBased() == 1) {
												resetTimeBasedMessage(distance,
														messageHolder,
														dLocationHolder);
											}
										}
									}
									if (dLocationHolder.getIsSetAlarm() == 1) {
										ArrayList<AlarmHolder> alarmHolders = db
												.getAlarms(dLocationHolder
														.getLocationId());
										for (AlarmHolder alarmHolder : alarmHolders) {
											if (alarmHolder.getIsMileBased() == 1) {
												resetMileBasedAlarm(distance,
														alarmHolder,
														dLocationHolder);
											}
											if (alarmHolder.getIsTimeBased() == 1) {
												resetTimeBasedAlarm(distance,
														alarmHolder,
														dLocationHolder);
											}
										}
									}

								}
							}
							// Disabling ends this polling round; AlarmBroadcastReceiver enables
							// the receiver again on the next alarm.
							LocationBroadCastReceiverSwitch lr = new LocationBroadCastReceiverSwitch(
									mContext);
							lr.disableBroadcastReceiver();
						} else {
							// stop periodic action
							LocationBroadCastReceiverSwitch sf = new LocationBroadCastReceiverSwitch(
									mContext);
							// With no destinations left, the alarm is cancelled and this receiver
							// disabled, so polling stops until startPeriodicAlarm runs again.
							sf.stopPeriodicAlarm();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("Location broadcast receiver started",
				"Location broadcast receiver started");
		mContext = context;
		// The fix arrives as an extra under this key; if it is missing, location stays null, so
		// nothing is stored and no pass runs.
		location = (Location) intent.getExtras().get(
				"com.google.android.location.LOCATION");
		if (location != null) {
			curLat = location.getLatitude();
			curLng = location.getLongitude();
			if (db == null) {
				db = new GeoRestDb(mContext);
			}
			CLHolder cLHolder = new CLHolder();
			cLHolder.setLatitude(String.valueOf(curLat));
			cLHolder.setLongitude(String.valueOf(curLng));
			db.insertOrUpdateCurrentLocation(cLHolder);
			Log.i("Location changed", "Location changed");
		} else {
			Log.i("Location not changed", "Location not changed");
		}
		// A pass starts only when the previous one is not running and a fix came in.
		if (!calculateAndUpdateEstimateDistanceAndTime.isAlive()) {
			if (location != null) {
				calculateAndUpdateEstimateDistanceAndTime.start();
			}
		}
	}

	/**
	 * Builds a notification whose expanded inbox view shows a fixed line plus the address. Tapping
	 * it opens MainActivity with its parent back stack.
	 */
	private void sendNotificationOfMessageSend(String address) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext);
		mBuilder.setContentTitle(mContext.getResources().getString(
				R.string.app_name));
		mBuilder.setContentText("Message sent : "
				+ address);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setNumber(notificationCnt++);
		mBuilder.setAutoCancel(true);
		mBuilder.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		String[] events = new String[2];
		events[0] = "Message sent";
		events[1] = address;

		// Moves events into the expanded layout
		for (int i = 0; i < events.length; i++) {
			inboxStyle.addLine(events[i]);
		}
		// Moves the expanded layout object into the notification object.
		inboxStyle.setBigContentTitle("GeoRest");
		mBuilder.setStyle(inboxStyle);

		Intent resultIntent = new Intent(mContext, MainActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(MainActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications
		// and updates its extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationCnt - 1, mBuilder.build());
	}

	@SuppressLint("DefaultLocale")
	private void updateDestinationLocation(DLocationHolder dLocationHolder,
			float distance, float speed) {

		// Within 100 metres both fields get the arrival text. Otherwise distance becomes rounded
		// miles and time becomes whole minutes from getEstimatedTime. Either way the row is then
		// saved.
		if (distance <= 100) { // 100m arrive setting
			dLocationHolder.setEstimated_distance("Reached at destination");
			dLocationHolder.setEstimated_time("Reached at destination");
		} else {

			dLocationHolder.setEstimated_distance(AppUtil
					.getRoundedEstimatedDistance(distance) + " Mile(s)");
			int[] estimatedTime = getEstimatedTime(distance);
			dLocationHolder
					.setEstimated_time(String.valueOf(estimatedTime[0]));
		}
		db.updateDLocation(dLocationHolder);
	}

	private int[] getEstimatedTime(float distance) {
		int hours, min, sec, total_minutes;
		// Assumes travel at 35000 metres per hour and rounds to minutes, adding one when the
		// leftover seconds exceed 30. E.g. 5000 m gives 514 s, which is 8 min 34 s, so it returns
		// {9, 34}. Up to about 301 m the result is 0 minutes.
		int total_seconds = (int) ((distance * 3600) / 35000.0F);
		hours = total_seconds / 3600;
		min = (total_seconds % 3600) / 60;
		sec = total_seconds % 60;
		if (hours > 0) {
			total_minutes = (hours * 60) + min;
		} else {
			total_minutes = min;
		}
		if (sec > 30) {
			total_minutes = total_minutes + 1;
		}
		return new int[] { total_minutes, sec };
	}

	private void sendSMS(String phoneNumber, String message) {
		ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();
		// Request code 0 and identical Intents make every call reuse the same sent and delivered
		// PendingIntents.
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
				new Intent(mContext, SmsSentReceiver.class), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0,
				new Intent(mContext, SmsDeliveredReceiver.class), 0);

		try {
			SmsManager sms = SmsManager.getDefault();
			// The prefixed text is split into SMS-sized parts, and every part gets the same
			// callbacks, so SmsSentReceiver and SmsDeliveredReceiver can run once per part.
			ArrayList<String> mSMSMessage = sms.divideMessage("GeoRest : "
					+ message);
			for (int i = 0; i < mSMSMessage.size(); i++) {
				sentPendingIntents.add(i, sentPI);
				deliveredPendingIntents.add(i, deliveredPI);
			}
			sms.sendMultipartTextMessage(phoneNumber, null, mSMSMessage,
					sentPendingIntents, deliveredPendingIntents);

		} catch (Exception e) {
			// A failure for one number is logged and swallowed, so the caller's loop goes on to
			// the next contact.
			e.printStackTrace();
			Log.i("SMS sending failed...", "SMS sending failed...");
		}
	}

	private String getAddress(DLocationHolder dLocationHolder) {
		String address = "";
		if (dLocationHolder.getIsMap() == 1) {
			address = dLocationHolder.getAddressLine1();
		} else {
			String zipcode = dLocationHolder.getZipcode().equals("") ? ""
					: ", " + dLocationHolder.getZipcode();
			String add2 = dLocationHolder.getAddressLine2().equals("") ? ""
					: ", " + dLocationHolder.getAddressLine2();
			String country = dLocationHolder.getCountry().equals("") ? ""
					: ", " + dLocationHolder.getCountry();

			address = dLocationHolder.getAddressLine1() + add2 + ", "
					+ dLocationHolder.getCity() + ", "
					+ dLocationHolder.getState() + country + zipcode;
		}
		return address;
	}

	private void resetMileBasedMessage(float distance,
			MessageHolder messageHolder,
			DLocationHolder dLocationHolder) {
		// Metres times 0.000621371 gives miles; e.g. 1609 m is about 0.9998 mi, which meets a
		// 1-mile threshold.
		if ((distance * 0.000621371) <= messageHolder.getMilesBeforeArrival()) {
			// Send Text Message

			messageHolder.setIsActive(0);
			db.updateMessage(messageHolder);
			updateDestinationLocation(dLocationHolder, distance, AppUtil.speed);
			// The bundle carries the address, destination id, text and message id, which is
			// everything mHandler reads for SEND_MESSAGE.
			Bundle bundle = new Bundle();
			bundle.putString(KEY_ADDRESS, getAddress(dLocationHolder));
			bundle.putLong(KEY_LOCATION_ID, dLocationHolder.getLocationId());
			bundle.putString(KEY_MESSAGE, messageHolder.getMessage());
			bundle.putLong(KEY_MESSAGE_ID, messageHolder.getMessageId());
			bundle.putInt(MESSAGE_TYPE, SEND_MESSAGE);
			Message message = new Message();
			message.setData(bundle);
			mHandler.sendMessage(message);

		} else {
			// Short of the threshold, only the status text is refreshed with the rounded miles
			// left.
			messageHolder.setStatusInfo(AppUtil
					.getRoundedEstimatedDistance(distance)
					+ " Mile(s) away");

			db.updateMessage(messageHolder);
		}
	}
	private void resetMileBasedAlarm(float distance, AlarmHolder alarmHolder,
			DLocationHolder dLocationHolder) {
		if ((distance * 0.000621371) <= alarmHolder.getMilesBeforeArrival()) {
			alarmHolder.setIsActive(0);
			db.updateAlarm(alarmHolder);
			updateDestinationLocation(dLocationHolder, distance, AppUtil.speed);
			Bundle bundle = new Bundle();
			bundle.putLong(KEY_LOCATION_ID, dLocationHolder.getLocationId());
			// The alarm text names the configured threshold, not the measured distance.
			bundle.putString(KEY_MESSAGE, alarmHolder.getMilesBeforeArrival()
					+ " " + " Mile(s) away");
			bundle.putInt(MESSAGE_TYPE, RING_ALARM);
			Message message = new Message();
			message.setData(bundle);
			mHandler.sendMessage(message);
		} else {
			alarmHolder.setMessage(AppUtil
					.getRoundedEstimatedDistance(distance)
					+ " "
					+ " Mile(s) away");
			db.updateAlarm(alarmHolder);
		}
	}

	private void resetTimeBasedMessage(float distance,
			MessageHolder messageHolder,
			DLocationHolder dLocationHolder) {
		int[] estimatedTime = getEstimatedTime(distance);
		int minutes = estimatedTime[0];
		// Zero minutes means about 301 m or less at the assumed speed; that case only shows
		// "Calculating time" and sends nothing.
		if (minutes > 0) {
			if (minutes <= messageHolder.getMinutesBeforeArrival()) {
				// Send Text Message
				messageHolder.setIsActive(0);
				messageHolder.setStatusInfo(minutes > 0 ? minutes + " Minute(s) away"
						: "Calculating time");
				db.updateMessage(messageHolder);
				updateDestinationLocation(dLocationHolder, distance,
						AppUtil.speed);
				Bundle bundle = new Bundle();
				bundle.putString(KEY_ADDRESS, getAddress(dLocationHolder));
				bundle.putLong(KEY_LOCATION_ID, dLocationHolder.getLocationId());
				bundle.putString(KEY_MESSAGE, messageHolder.getMessage());
				bundle.putLong(KEY_MESSAGE_ID, messageHolder.getMessageId());
				bundle.putInt(MESSAGE_TYPE, SEND_MESSAGE);
				Message message = new Message();
				message.setData(bundle);
				mHandler.sendMessage(message);

			} else {
				messageHolder.setStatusInfo(estimatedTime[0] + " Minute(s) away");
				db.updateMessage(messageHolder);
			}
		} else {
			messageHolder.setStatusInfo("Calculating time");
			db.updateMessage(messageHolder);
		}
	}

	private void resetTimeBasedAlarm(float distance, AlarmHolder alarmHolder,
			DLocationHolder dLocationHolder) {
		int[] estimatedTime = getEstimatedTime(distance);
		int minutes = estimatedTime[0];
		// Same zero-minute rule as resetTimeBasedMessage: this check cannot ring until the
		// estimate reaches one minute.
		if (minutes > 0) {
			if (minutes <= alarmHolder.getMinutesBeforeArrival()) {
				alarmHolder.setIsActive(0);
				alarmHolder.setMessage(minutes > 0 ? minutes + " Minute(s) away"
						: "Calculating time");
				db.updateAlarm(alarmHolder);
				updateDestinationLocation(dLocationHolder, distance,
						AppUtil.speed);
				Bundle bundle = new Bundle();
				bundle.putLong(KEY_LOCATION_ID, dLocationHolder.getLocationId());
				// As in the mile case, the alarm text names the threshold minutes, not the
				// estimate.
				bundle.putString(KEY_MESSAGE,
						alarmHolder.getMinutesBeforeArrival() + " Minute(s) away");
				bundle.putInt(MESSAGE_TYPE, RING_ALARM);
				Message message = new Message();
				message.setData(bundle);
				mHandler.sendMessage(message);

			} else {
				alarmHolder.setMessage(estimatedTime[0] + " Minute(s) away");
				db.updateAlarm(alarmHolder);
			}
		} else {
			alarmHolder.setMessage("Calculating time");
			db.updateAlarm(alarmHolder);
		}
	}
}
