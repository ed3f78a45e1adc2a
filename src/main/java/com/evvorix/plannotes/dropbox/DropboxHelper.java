/*
 * Keeps the Dropbox access key and secret in the default shared preferences and builds an
 * AndroidAuthSession from them. saveTokens and clearTokens change both keys in one commit, so the
 * next getSession sees the pair or its absence.
 */
package com.evvorix.plannotes.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;

/**
 * Builds the Dropbox session from the access tokens kept in the app's preferences.
 */
public final class DropboxHelper {

	private SharedPreferences preferences;

	public DropboxHelper(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * @return the session, linked when tokens are stored
	 */
	public final AndroidAuthSession getSession() {
		String key = preferences.getString("dropbox_key", null);
		String secret = preferences.getString("dropbox_secret", null);
		// Only a stored key and secret together link the session; either one alone gives a session
		// with no token pair.
		if (key != null && secret != null) {
			return new AndroidAuthSession(new AccessTokenPair(key, secret));
		}
		return new AndroidAuthSession(null);
	}

	public final void saveTokens(String key, String secret) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("dropbox_key", key);
		editor.putString("dropbox_secret", secret);
		editor.commit();
	}

	public final void clearTokens() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("dropbox_key");
		editor.remove("dropbox_secret");
		editor.commit();
	}
}
