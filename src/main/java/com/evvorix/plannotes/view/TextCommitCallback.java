/*
 * Callback that receives committed text along with the dialog it came from.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;

public interface TextCommitCallback {
	public void onTextCommit(String text, Dialog dialog);
}
