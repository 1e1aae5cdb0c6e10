package com.bradeto.georest;

import android.app.Activity;
import android.content.Intent;

/**
 * Returns to the home screen, MainActivity, with the address form shown.
 */
public class GotoHome {

	public void setHome(Activity activity) {
		Intent i = new Intent(activity, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("DISPLAY_ADDRESS_FORM", true);
		activity.startActivity(i);
		activity.finish();
	}
}
