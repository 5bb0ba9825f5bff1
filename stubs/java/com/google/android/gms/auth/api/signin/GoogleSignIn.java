package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' GoogleSignIn. There is no Google account service here: the sign-in
 * screen is whatever the host answers, and the account comes only from that answer.
 *
 * Sign-in screen (GoogleSignInClient.getSignInIntent(), started for result by the caller):
 *   an Intent with action "com.google.android.gms.auth.api.signin.SIGN_IN" and the boolean extra
 *   "request_email" (true when the options asked for the email address).
 * Its result intent, read by getSignedInAccountFromIntent:
 *   extra "status_code" (int, not 0)  -> ApiException with that code
 *                                        (12501 SIGN_IN_CANCELLED, 12500 SIGN_IN_FAILED, ...)
 *   extra "id" (String, non-empty)    -> the account: "id", and "email", "display_name",
 *                                        "photo_url" (Strings) when given
 *   no intent (the screen closed without an answer) -> ApiException 12501
 *   an intent with neither                           -> ApiException 12500
 */
public final class GoogleSignIn {
	private static final String EXTRA_STATUS_CODE = "status_code";
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_EMAIL = "email";
	private static final String EXTRA_DISPLAY_NAME = "display_name";
	private static final String EXTRA_PHOTO_URL = "photo_url";

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null) {
			return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
		}
		int statusCode = data.getIntExtra(EXTRA_STATUS_CODE, 0);
		if (statusCode != 0) {
			return Tasks.forException(new ApiException(statusCode));
		}
		String id = data.getStringExtra(EXTRA_ID);
		if (id == null || id.isEmpty()) {
			return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED));
		}
		String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
		return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL),
				data.getStringExtra(EXTRA_DISPLAY_NAME), photoUrl == null ? null : Uri.parse(photoUrl)));
	}
}
