/*
 * Builds a Google sign-in client asking for the email in onCreate, then either starts Google's
 * sign-in screen for a result or finishes at once. The result comes back to onActivityResult,
 * which hands a signed-in account to GPGooglePlus or reports a failure code to the main listener.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ralvatix.authentication.GPGooglePlus;
import com.ralvatix.core.GPConfig;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Google sign-in screen without a layout, started by GPGooglePlus. The "action" extra "login"
 * starts the Google sign-in screen and hands its account to GPGooglePlus.getMyProfile; "logout"
 * signs the Google client out. Either way this screen then finishes.
 */
public class SignInActivity extends Activity {
	/**
	 * Request code of Google's sign-in screen; onActivityResult ignores results with any other
	 * code.
	 */
	private static final int RC_SIGN_IN = 7001;

	private GoogleSignInClient mGoogleSignInClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(this, options);

		// A recreated screen already has its sign-in under way.
		if (savedInstanceState != null)
			return;

		String action = getIntent().getStringExtra("action");
		GPLog.pushLog("[SignInActivity] action : " + action);

		if ("login".equals(action)) {
			startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
		} else {
			if ("logout".equals(action))
				mGoogleSignInClient.signOut();
			// Any action other than login, a missing extra included, finishes at once; only logout
			// also signs out.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != RC_SIGN_IN)
			return;

		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		try {
			// getResult throws ApiException when sign-in failed, so only a signed-in account
			// reaches GPGooglePlus.
			GoogleSignInAccount account = task.getResult(ApiException.class);
			new GPGooglePlus().getMyProfile(account);
		} catch (ApiException e) {
			GPLog.pushLog("[SignInActivity] google sign-in failed. statusCode : " + e.getStatusCode());
			// A user cancel maps to the login-canceled code, any other status to the Google login
			// failure code.
			int error = (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
					? GPConfig.EResponseCode.EResponseCodeLoginCanceled
					: GPConfig.EResponseCode.EResponseCodeLoginFailedGoogle;
			// Without a main listener the failure is only logged.
			if (RALVATIX.getMainListener() != null)
				RALVATIX.getMainListener().didFailedLogin(error);
		}
		// Runs after success and failure alike; a result with another request code returns before
		// this and leaves the screen open.
		finish();
	}
}
