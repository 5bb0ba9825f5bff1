package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ApiException: a failed call with its status code (for sign-in,
 * com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes).
 */
public class ApiException extends Exception {
	private final int mStatusCode;

	public ApiException(int statusCode) {
		super(String.valueOf(statusCode));
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
