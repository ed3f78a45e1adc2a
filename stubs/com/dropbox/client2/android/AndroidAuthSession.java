package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.c.m;
import com.dropbox.client2.session.AccessTokenPair;

import java.util.UUID;

/* Stand-in for the Dropbox SDK's AndroidAuthSession. Plain sign-in: startAuthentication succeeds at once
 * (no Dropbox login screen), finishAuthentication then links the session with new tokens. */
public class AndroidAuthSession extends m {
	private AccessTokenPair granted;

	public AndroidAuthSession(AccessTokenPair tokens) {
		super(tokens);
	}

	public void startAuthentication(Context context) {
		granted = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	public boolean authenticationSuccessful() {
		return granted != null;
	}

	public void finishAuthentication() {
		if (granted == null) {
			throw new IllegalStateException("authentication not started");
		}
		setAccessTokenPair(granted);
		granted = null;
	}
}
