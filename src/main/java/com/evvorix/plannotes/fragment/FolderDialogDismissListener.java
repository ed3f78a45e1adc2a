package com.evvorix.plannotes.fragment;

import android.content.DialogInterface;

//Dialog dismiss listener on return from the edit folder and invalid delete folder dialogs
final class FolderDialogDismissListener implements DialogInterface.OnDismissListener  {
	FolderListFragment folderFragment;
	FolderDialogDismissListener(FolderListFragment frag) {
		folderFragment = frag;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismiss, whether by button, back key or cancel, so dialogOpen is always
		// reset.
		folderFragment.dialogOpen = false;
		
	}
}
