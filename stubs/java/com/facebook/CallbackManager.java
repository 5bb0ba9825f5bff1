package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook Android SDK's CallbackManager: the host activity hands it its activity
 * results, and it passes each on to the callback registered for that request code (the login's is
 * 64206, see com.facebook.login.LoginManager).
 */
public interface CallbackManager {
	/**
	 * Returns true when a callback was registered for requestCode and took the result.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
