/*
 * Callback contract for a dialog action; it receives the dialog the action came from.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;

public interface DialogActionCallback {
	public void onDialogAction(Dialog dialog);
}
