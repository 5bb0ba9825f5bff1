package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stand-in for Play services' GoogleSignInAccount: the signed-in Google account, as the sign-in
 * screen's result gave it (see GoogleSignIn).
 */
public class GoogleSignInAccount {
	private final String mId;
	private final String mEmail;
	private final String mDisplayName;
	private final Uri mPhotoUrl;

	GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
		mId = id;
		mEmail = email;
		mDisplayName = displayName;
		mPhotoUrl = photoUrl;
	}

	public String getId() {
		return mId;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public Uri getPhotoUrl() {
		return mPhotoUrl;
	}
}
