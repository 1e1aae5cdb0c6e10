/*
 * Maps a Google Play services connection error code to a user-facing message taken from the app's
 * string resources. Each listed code has its own string, and the lookup goes through the given
 * context, so the text follows that context's locale.
 */
package com.bradeto.georest.location;

import android.content.Context;
import android.content.res.Resources;

import com.bradeto.georest.R;
import com.google.android.gms.common.ConnectionResult;

public class LocationServiceErrorMessages {

	/**
	 * The private constructor stops the class from being instantiated from outside, leaving only
	 * the static lookup.
	 */
	private LocationServiceErrorMessages() {
	}

	/**
	 * errorCode is compared against ConnectionResult constants, and the context must not be null
	 * because its resources are read first.
	 */
	static public String getErrorString(Context context, int errorCode) {
		Resources mResources = context.getResources();
		String errorString;
		switch (errorCode) {
		case ConnectionResult.SERVICE_MISSING:
			errorString = mResources
					.getString(R.string.connection_error_missing);
			break;

		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			errorString = mResources
					.getString(R.string.connection_error_outdated);
			break;

		case ConnectionResult.SERVICE_DISABLED:
			errorString = mResources
					.getString(R.string.connection_error_disabled);
			break;

		case ConnectionResult.SIGN_IN_REQUIRED:
			errorString = mResources
					.getString(R.string.connection_error_sign_in_required);
			break;

		case ConnectionResult.INVALID_ACCOUNT:
			errorString = mResources
					.getString(R.string.connection_error_invalid_account);
			break;

		case ConnectionResult.RESOLUTION_REQUIRED:
			errorString = mResources
					.getString(R.string.connection_error_needs_resolution);
			break;

		case ConnectionResult.NETWORK_ERROR:
			errorString = mResources
					.getString(R.string.connection_error_network);
			break;

		case ConnectionResult.INTERNAL_ERROR:
			errorString = mResources
					.getString(R.string.connection_error_internal);
			break;

		case ConnectionResult.SERVICE_INVALID:
			errorString = mResources
					.getString(R.string.connection_error_invalid);
			break;

		case ConnectionResult.DEVELOPER_ERROR:
			errorString = mResources
					.getString(R.string.connection_error_misconfigured);
			break;
        
		case ConnectionResult.LICENSE_CHECK_FAILED:
			errorString = mResources
			.getString(R.string.connection_error_license_check_failed);
			break;
		// Any code not listed above, including SUCCESS, falls through to the unknown-error string,
		// so every input yields some message.
		default:
			errorString = mResources
					.getString(R.string.connection_error_unknown);
			break;
		}
		return errorString;
	}
}
