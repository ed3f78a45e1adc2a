/*
 * On click, casts the stored owner to DialogActionCallback and calls it with the stored dialog; an
 * owner without that interface fails with ClassCastException, and only at click time.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;
import android.view.View;

public final class DialogActionClickListener implements View.OnClickListener {

	Object owner;
	Dialog dialog;

	public DialogActionClickListener(Object owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		DialogActionCallback callback = (DialogActionCallback) owner;
		callback.onDialogAction(dialog);
	}
}
