package com.bradeto.georest;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Helpers and process-wide flags shared by the screens and receivers.
 */
public class AppUtil {

	/**
	 * Set by LocationBroadCastReceiverSwitch while its periodic alarm runs.
	 */
	public static boolean isAlarmStarted = false;
	public static float speed;
	public static boolean RESTART_ACTIVITY_MAP = false;

	public static void showMsg(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Metres to miles, rounded to two decimals: 4000 m gives 2.49.
	 */
	public static double getRoundedEstimatedDistance(float distance) {
		return Math.round(distance * 0.000621371 * 100) / 100.0;
	}

	public static boolean isValidContactNumber(String number) {
		return Patterns.PHONE.matcher(number).matches();
	}

	/**
	 * Whether a value typed for an alarm or a message reads as whole minutes or as miles.
	 */
	public static boolean isValidTimeOrMileValue(String value, boolean isTimeBased) {
		try {
			if (isTimeBased)
				Integer.parseInt(value);
			else
				Float.parseFloat(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A list inside a scrolling screen shows only one row unless it is given the height of all its
	 * rows.
	 */
	public static void setCustomListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int totalHeight = 0;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight();
		}
		listView.getLayoutParams().height = totalHeight
				+ listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.requestLayout();
	}
}
