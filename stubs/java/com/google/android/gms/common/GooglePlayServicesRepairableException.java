package com.google.android.gms.common;

import android.content.Intent;

/**
 * Stand-in for Play services' GooglePlayServicesRepairableException: the service failed in a way
 * the user can repair. The stand-ins never fail this way; the class is here because callers catch
 * it.
 */
public class GooglePlayServicesRepairableException extends Exception {
	public GooglePlayServicesRepairableException(int connectionStatusCode, String msg, Intent intent) {
		super(msg);
	}
}
