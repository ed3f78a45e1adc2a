/*
 * Callback that receives a text value together with the dialog it came from.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;

public interface TextActionCallback {
	public void onTextAction(String text, Dialog dialog);
}
