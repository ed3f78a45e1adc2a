package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

/* Stand-in for the Dropbox SDK's sign-in screen. Plain sign-in: no account screen and no server; the screen
 * closes at once, so the screen that started the sign-in pauses and resumes as after a real login. */
public class AuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once; the SDK's screen leads the user through sign-in.
		finish();
	}
}
