package com.evvorix.plannotes.dropbox;

import android.app.Activity;

/**
 * A task that keeps running while its activity is re-created:
 * the new activity attaches itself and the task shows its progress again.
 */
public interface DropboxAuthListener {

	/**
	 * Attaches the task to the (re-created) activity.
	 */
	void startAuthentication(Activity activity);

	/**
	 * Detaches the task from the activity that is going away.
	 */
	void finishAuthentication();

	/**
	 * Shows the task's progress dialog.
	 */
	void clearSession();
}
