/*
 * Receives status broadcasts for the cloud settings screen, keyed by the omsg string extra. An
 * empty message is ignored; any other message first closes the activity's progress dialog if one
 * exists.
 */
package com.evvorix.plannotes.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

final class CloudAuthReceiver extends BroadcastReceiver {
	final CloudPreferenceActivity activity;

	CloudAuthReceiver(CloudPreferenceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String outputMsg = intent.getStringExtra("omsg");
		
		if (!outputMsg.equals("")) {
			if (activity.progressDialog != null) activity.progressDialog.dismiss();
			// A recoverable auth failure carries its exception as a serializable extra, and that
			// exception's intent is launched with request code 2.
			if (outputMsg.equals("UserRecoverableAuthIOException")) {
				UserRecoverableAuthIOException exception =
        				(UserRecoverableAuthIOException) 
        				intent.getSerializableExtra("UserRecoverableAuthIOException");
    			Intent authorizationIntent = exception.getIntent();
    			activity.startActivityForResult(authorizationIntent, 2);

			} else {
				// Any other message is shown as info text, then the backup preferences are set up
				// again.
				activity.setInfoText(outputMsg);
				activity.setupBackupPrefs();
			}
		}
	}
}
