// Stand-in, not the real code: the class comment below says what it stands in for.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook Android SDK's LoginManager. There is no Facebook app here: the login
 * screen is whatever the host answers, and the identity comes only from that answer.
 *
 * Login screen, started with startActivityForResult and request code 64206:
 *   an Intent with action "com.facebook.LOGIN" and the extra "permissions" (ArrayList of String).
 * Its result, handed by the host activity to CallbackManager.onActivityResult(64206, ...):
 *   extra "error" (String), any result code    -> onError(FacebookException(error))
 *   RESULT_CANCELED                            -> onCancel()
 *   RESULT_OK, extra "access_token" (String)   -> the token becomes the current AccessToken
 *                                                 (trackers hear of it), then onSuccess
 *   RESULT_OK without a non-empty token, or
 *   any other result code                      -> onError
 * The token string is carried unchanged; it is what the profile request sends.
 */
public class LoginManager {
	private static final int REQUEST_CODE_LOGIN = 64206;
	private static final String ACTION_LOGIN = "com.facebook.LOGIN";
	private static final String EXTRA_PERMISSIONS = "permissions";
	private static final String EXTRA_ACCESS_TOKEN = "access_token";
	private static final String EXTRA_ERROR = "error";

	private static LoginManager sInstance = null;

	LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		if (!(callbackManager instanceof CallbackManagerImpl)) {
			throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
		}
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE_LOGIN, new CallbackManagerImpl.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				onLoginResult(resultCode, data, callback);
				return true;
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	private static void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
		String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
		String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);

		if (error != null) {
			callback.onError(new FacebookException(error));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
		} else if (resultCode != Activity.RESULT_OK) {
			callback.onError(new FacebookException("Unexpected login result code " + resultCode + "."));
		} else if (token == null || token.isEmpty()) {
			callback.onError(new FacebookException("The login result holds no access token."));
		} else {
			AccessToken accessToken = new AccessToken(token);
			AccessToken.setCurrentAccessToken(accessToken);
			callback.onSuccess(new LoginResult(accessToken));
		}
	}
}
