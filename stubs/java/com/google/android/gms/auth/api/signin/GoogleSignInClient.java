package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' GoogleSignInClient. The sign-in screen is whatever the host answers
 * (see GoogleSignIn for the intent and its result). The stand-in keeps no signed-in session of
 * its own, so signing out has nothing to revoke and finishes at once.
 */
public class GoogleSignInClient {
	static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
	static final String EXTRA_REQUEST_EMAIL = "request_email";

	private final GoogleSignInOptions mOptions;

	GoogleSignInClient(GoogleSignInOptions options) {
		mOptions = options;
	}

	public Intent getSignInIntent() {
		Intent intent = new Intent(ACTION_SIGN_IN);
		intent.putExtra(EXTRA_REQUEST_EMAIL, mOptions.mEmailRequested);
		return intent;
	}

	public Task<Void> signOut() {
		return Tasks.forResult(null);
	}
}
