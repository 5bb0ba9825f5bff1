package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's AccessToken: the token string a Facebook login returned,
 * carried unchanged, and the current token of the app. Setting a different current token tells
 * every AccessTokenTracker.
 */
public final class AccessToken {
	private static AccessToken sCurrentAccessToken = null;

	private final String mToken;

	public AccessToken(String token) {
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}

	public static AccessToken getCurrentAccessToken() {
		synchronized (AccessToken.class) {
			return sCurrentAccessToken;
		}
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken oldAccessToken;
		synchronized (AccessToken.class) {
			oldAccessToken = sCurrentAccessToken;
			sCurrentAccessToken = accessToken;
		}
		if (oldAccessToken != accessToken) {
			AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
		}
	}
}
