/*
 * When clicked, reads the EditText's current text and passes it with the stored dialog to the
 * owner; the owner must implement TextInputCallback, or the cast fails at click time.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public final class InputConfirmListener implements View.OnClickListener {

	Object owner;
	Dialog dialog;
	EditText input;
	
	public InputConfirmListener(Object owner, Dialog dialog, EditText input) {
		this.owner = owner;
		this.dialog = dialog;
		this.input = input;
	}

	@Override
	public final void onClick(View v) {
		TextInputCallback callback = (TextInputCallback) owner;
		callback.onTextInput(input.getText().toString(), dialog);
	}
}
