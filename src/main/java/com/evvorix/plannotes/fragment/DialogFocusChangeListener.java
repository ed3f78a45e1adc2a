package com.evvorix.plannotes.fragment;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

/* Shows the soft keyboard with the dialog when the text field gets focus */
final class DialogFocusChangeListener implements
    View.OnFocusChangeListener {
	
	FolderListFragment folderFragment;
	
	private final Dialog dialog;

	DialogFocusChangeListener(FolderListFragment frag, Dialog folderDialog) {
		folderFragment = frag;
		dialog = folderDialog;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
	    // Only gaining focus changes the window. Losing focus leaves the soft input mode as it
	    // was.
	    if (hasFocus) {
	      dialog.getWindow().setSoftInputMode(
	          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    }
	}
}
