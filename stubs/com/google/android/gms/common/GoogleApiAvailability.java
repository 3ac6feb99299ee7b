// Stand-in for Google Play services' GoogleApiAvailability (not served by any registry): the
// stand-in services are part of the app, so they are always available; for any other status code
// the error dialog is a plain AlertDialog naming the code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	/**
	 * Always SUCCESS; the real call checks the device.
	 */
	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Služby Google Play nie sú dostupné (kód " + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
