package com.google.android.gms.common;

/**
 * Stand-in for Play services' GooglePlayServicesRepairableException: the service failed in a way
 * the user can repair. The stand-ins never fail this way; the class is here because callers catch
 * it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
