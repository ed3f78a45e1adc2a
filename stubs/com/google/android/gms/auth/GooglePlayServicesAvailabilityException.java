package com.google.android.gms.auth;

import android.content.Intent;

/* Stand-in for Google Play Services' GooglePlayServicesAvailabilityException (Play Services missing or old);
 * the sign-in stand-in never raises it, GoogleAccountCredential catches it. */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	private final int connectionStatusCode;

	GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
		super(message, intent);
		this.connectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return connectionStatusCode;
	}
}
