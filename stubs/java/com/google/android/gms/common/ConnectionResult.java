package com.google.android.gms.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Play services' ConnectionResult: the outcome of a GoogleApiClient connection.
 * SIGN_IN_REQUIRED (the device has no Google account) has a resolution: the sign-in screen, an
 * Intent with action "com.google.android.gms.games.SIGN_IN" that startResolutionForResult starts
 * for result with the caller's request code. When the screen ends, the caller connects again
 * (after the host has added a Google account) or gives up; the screen's result code says which.
 * No other code has a resolution.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

	private final int mStatusCode;

	public ConnectionResult(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getErrorCode() {
		return mStatusCode;
	}

	public boolean hasResolution() {
		return mStatusCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution())
			return;
		try {
			activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
		} catch (ActivityNotFoundException e) {
			throw new IntentSender.SendIntentException(e);
		}
	}
}
