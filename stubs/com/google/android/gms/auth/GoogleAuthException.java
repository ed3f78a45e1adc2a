package com.google.android.gms.auth;

/* Stand-in for Google Play Services' GoogleAuthException (Play Services can't be had): a sign-in failure. */
public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
