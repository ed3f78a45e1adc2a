package com.evvorix.plannotes.fragment;

import android.content.DialogInterface;

//Dialog dismiss listener on return from the invalid delete folder dialog
final class DeleteDialogDismissListener implements DialogInterface.OnDismissListener  {
	FolderListFragment folderFragment;
	DeleteDialogDismissListener(FolderListFragment frag) {
		folderFragment = frag;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		folderFragment.dialogOpen = false;
		
	}
}
