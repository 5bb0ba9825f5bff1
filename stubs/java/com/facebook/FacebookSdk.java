package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook Android SDK's FacebookSdk: initialising keeps the application context;
 * the SDK counts as initialised once it has one.
 */
public final class FacebookSdk {
	private static Context sApplicationContext = null;

	private FacebookSdk() {
	}

	public static synchronized boolean isInitialized() {
		return sApplicationContext != null;
	}

	public static synchronized void sdkInitialize(Context applicationContext) {
		if (applicationContext == null) {
			throw new FacebookException("A Context must be given to initialise the Facebook SDK.");
		}
		sApplicationContext = applicationContext.getApplicationContext();
	}
}
