/*
 * Same pattern for TextActionCallback: a click hands the owner the text and dialog given at
 * construction, and an owner without that interface fails the cast.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;
import android.view.View;

public final class TextDialogClickListener implements View.OnClickListener {
	
	Object owner;
	Dialog dialog;
	String text;
	
	public TextDialogClickListener(Object owner, Dialog dialog, String text) {
		this.owner = owner;
		this.dialog = dialog;
		this.text = text;
	}

	@Override
	public final void onClick(View v) {
		TextActionCallback callback = (TextActionCallback) owner;
		callback.onTextAction(text, dialog);
	}
}
