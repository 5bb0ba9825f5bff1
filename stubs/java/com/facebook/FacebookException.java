package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's FacebookException: the error a Facebook login reports.
 */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
