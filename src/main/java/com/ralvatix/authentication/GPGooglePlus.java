/*
 * Sends the user into SignInActivity for Google sign-in or sign-out and, once a
 * GoogleSignInAccount is supplied, copies its identity into the shared GPUser and logs in to the
 * platform server. The Context is taken from RALVATIX once at construction and reused by login and
 * logout.
 */
package com.ralvatix.authentication;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.SignInActivity;

public class GPGooglePlus extends GPSocialObject {
	// ------------------------------------------------------------------------------------------
	// member variables
	// ------------------------------------------------------------------------------------------
	private Context mContext;

	// ------------------------------------------------------------------------------------------
	// constructors
	// ------------------------------------------------------------------------------------------
	public GPGooglePlus () {
		// get context.
		mContext = RALVATIX.getContext();
		
		// init google plus.
		initGooglePlus();
	}
	
	// ------------------------------------------------------------------------------------------
	// private methods
	// ------------------------------------------------------------------------------------------
	
	/**
	 * init google plus.
	 */
	private void initGooglePlus () {
		// Only logs; a null context does not stop construction.
		if (mContext == null) {
			GPLog.pushLog("[login] context is null.");
		} else {
			GPLog.pushLog("[initGooglePlus] start to init google plus.");
		}
	}

	// ------------------------------------------------------------------------------------------
	// public methods
	// ------------------------------------------------------------------------------------------
	public void login () {
		// startActivity returns at once, so sign-in has not finished when login returns.
		Intent intent = new Intent(mContext, SignInActivity.class);
		intent.putExtra("action", "login");
		mContext.startActivity(intent);
	}
	
	public void logout () {
		// logout from google & clear token.
		Intent intent = new Intent(mContext, SignInActivity.class);
		intent.putExtra("action", "logout");
		mContext.startActivity(intent);

		// Runs right after startActivity returns, before SignInActivity has handled the logout
		// request.
		clearToken();
		GPLog.pushLog("[logout] finished logout");
	}

	public void getMyProfile (GoogleSignInAccount account) {
		GPLog.pushLog("[getMyProfile] start to request my profile.");
		// A null account or a null shared user ends the call after the first log line.
		if (account != null) {
			GPUser user = RALVATIX.getUser();
			if (user != null) {
				user.email = "";
				// parse google+ profile.
				user.uid = account.getId();
				user.name = account.getDisplayName();
				user.email = account.getEmail();
				// Without a photo URL, the user keeps its previous pictureURL.
				if (account.getPhotoUrl() != null) {
					user.pictureURL = account.getPhotoUrl().toString();
				}
				user.provider = "5";
				RALVATIX.setPlatformType(RALVATIX.LOGIN_GOOGLEPLUS);
				// Reads the type back from RALVATIX so the cached int matches what was just set.
				GPUtil.setCacheDataInt("platformtype", RALVATIX.getPlatformType());
				// login to the platform server.
				GPPlatformAPI.login(new RALVATIX.GPCommonListener() {
					@Override
					public void didSuccessed () {
						GPLog.pushLog("[getMyProfile] user : " + user.uid);
					}
					
					@Override
					public void didFailed () {
						// Clears the same shared user whose fields were set above.
						user.clearUserProfile();
					}
				});
			}
		}
	}
}
