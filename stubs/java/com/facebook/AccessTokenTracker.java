package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook Android SDK's AccessTokenTracker: a tracker tracks from its creation
 * and hears each change of the current access token (AccessToken.setCurrentAccessToken, a login
 * or a logout).
 */
public abstract class AccessTokenTracker {
	private static final List<AccessTokenTracker> sTrackers = new CopyOnWriteArrayList<>();

	public AccessTokenTracker() {
		sTrackers.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		for (AccessTokenTracker tracker : sTrackers) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
