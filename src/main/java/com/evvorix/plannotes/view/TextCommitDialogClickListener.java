/*
 * On click, passes the text fixed at construction and the stored dialog to an owner that must
 * implement TextCommitCallback; any other owner fails the cast when clicked.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;
import android.view.View;

public final class TextCommitDialogClickListener implements View.OnClickListener {
	
	Object owner;
	Dialog dialog;
	String text;
	
	public TextCommitDialogClickListener(Object owner, Dialog dialog, String text) {
		this.owner = owner;
		this.dialog = dialog;
		this.text = text;
	}

	@Override
	public final void onClick(View v) {
		TextCommitCallback callback = (TextCommitCallback) owner;
		callback.onTextCommit(text, dialog);
	}
}
