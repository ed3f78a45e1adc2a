package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.c.m;
import com.dropbox.client2.session.AccessTokenPair;

import java.util.UUID;

/* Stand-in for the Dropbox SDK's AndroidAuthSession. Plain sign-in: startAuthentication succeeds at once and opens
 * the stand-in's sign-in screen (AuthActivity), which closes at once; finishAuthentication, called when the app's
 * screen is back, then links the session with new tokens. */
public class AndroidAuthSession extends m {
	private AccessTokenPair granted;

	public AndroidAuthSession(AccessTokenPair tokens) {
		super(tokens);
	}

	public void startAuthentication(Context context) {
		granted = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		context.startActivity(new Intent(context, AuthActivity.class));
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
