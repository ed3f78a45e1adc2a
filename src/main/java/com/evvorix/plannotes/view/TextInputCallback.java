/*
 * Callback for text typed into a dialog, as InputConfirmListener delivers it.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;

public interface TextInputCallback {
	public void onTextInput(String text, Dialog dialog);
}
