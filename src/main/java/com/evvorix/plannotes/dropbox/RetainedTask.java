package com.evvorix.plannotes.dropbox;

import android.app.Activity;

/**
 * A task that keeps running while its activity is re-created:
 * the new activity attaches itself and the task shows its progress again.
 */
public interface RetainedTask {

	/**
	 * Attaches the task to the (re-created) activity.
	 */
	void attach(Activity activity);

	/**
	 * Detaches the task from the activity that is going away.
	 */
	void detach();

	/**
	 * Shows the task's progress dialog.
	 */
	void showProgressDialog();
}
