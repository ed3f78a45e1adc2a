package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

/* Stand-in for Google Play Services' GoogleAuthUtil, the calls GoogleAccountCredential makes. Plain sign-in on
 * the device's AccountManager: the token is the one the Google account ("com.google") holds for the scope;
 * an account without one asks the user to grant access (UserRecoverableAuthException). */
public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
		AccountManager manager = AccountManager.get(context);
		for (Account account : manager.getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				String token = manager.peekAuthToken(account, scope);
				if (token == null) {
					Intent grant = new Intent("com.google.android.gms.auth.GRANT_ACCESS");
					grant.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
					grant.putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, scope);
					throw new UserRecoverableAuthException("NeedPermission", grant);
				}
				return token;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

	public static void invalidateToken(Context context, String token) {
		AccountManager.get(context).invalidateAuthToken("com.google", token);
	}
}
