package com.dropbox.client2.c;

import com.dropbox.client2.session.AccessTokenPair;

/* Stand-in for the Dropbox SDK's session base (AbstractSession), kept under its short name:
 * linked while it holds an access token pair; c() unlinks. */
public abstract class m {
	private AccessTokenPair tokens;

	protected m(AccessTokenPair tokens) {
		this.tokens = tokens;
	}

	public boolean isLinked() {
		return tokens != null;
	}

	public void c() {
		tokens = null;
	}

	public AccessTokenPair getAccessTokenPair() {
		return tokens;
	}

	protected void setAccessTokenPair(AccessTokenPair tokens) {
		this.tokens = tokens;
	}
}
