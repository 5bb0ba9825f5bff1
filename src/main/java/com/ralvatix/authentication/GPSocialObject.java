package com.ralvatix.authentication;

import com.ralvatix.core.GPUser;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Base of the social logins: keeps the social platform's access token on the shared user.
 */
public class GPSocialObject {
	public void updateToken (String accessToken) {
		GPUser user = RALVATIX.getUser();
		user.accessToken = accessToken;
	}

	public void clearToken () {
		updateToken("");
	}
}
