package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook Android SDK's CallbackManager implementation: keeps one callback for
 * each request code.
 */
public final class CallbackManagerImpl implements CallbackManager {
	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, Callback> mCallbacks = new HashMap<>();

	public synchronized void registerCallback(int requestCode, Callback callback) {
		mCallbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback;
		synchronized (this) {
			// Looks up only this instance's callbacks, while the SDK's class also falls back to
			// static ones.
			callback = mCallbacks.get(requestCode);
		}
		return callback != null && callback.onActivityResult(resultCode, data);
	}
}
