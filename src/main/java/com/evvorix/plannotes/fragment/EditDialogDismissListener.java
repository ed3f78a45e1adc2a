package com.evvorix.plannotes.fragment;

import android.content.DialogInterface;

// Dialog dismiss listener on return from Edit Folder dialog
final class EditDialogDismissListener implements DialogInterface.OnDismissListener {
	FolderListFragment folderFragment;
	EditDialogDismissListener(FolderListFragment frag) {
		folderFragment = frag;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		folderFragment.dialogOpen = false;
	}
}
