/*
 * Passes the folder ID, the input's current text and the dialog to owner on each click; owner must
 * implement TextPairCallback or the cast throws ClassCastException, and this listener does not
 * close the dialog.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public final class FolderRenameButtonListener implements View.OnClickListener {

	Object owner;
	Dialog dialog;
	EditText input;
	String folderId;
	
	public FolderRenameButtonListener(Object owner, Dialog dialog, EditText input, String folderId) {
		this.owner = owner;
		this.dialog = dialog;
		this.input = input;
		this.folderId = folderId;
	}

	@Override
	public final void onClick(View v) {
		TextPairCallback callback = (TextPairCallback) owner;
		callback.onTextPairAction(folderId, input.getText().toString(), dialog);
	}
}
