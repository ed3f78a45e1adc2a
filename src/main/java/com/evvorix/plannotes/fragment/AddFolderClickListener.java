/*
 * Builds and shows a fresh new-folder dialog each time the add button is tapped. The dialog is a
 * DialogView shell holding the folder layout's title field, with Save handing that field to
 * InputConfirmListener and Cancel closing the dialog through DialogActionClickListener, both given
 * the owning FolderListFragment. Unlike the long-press edit dialog, it does not set dialogOpen, so
 * list taps are not blocked while it is shown.
 */
package com.evvorix.plannotes.fragment;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.view.DialogActionClickListener;
import com.evvorix.plannotes.view.DialogView;
import com.evvorix.plannotes.view.InputConfirmListener;

final class AddFolderClickListener implements View.OnClickListener {
	FolderListFragment folderFragment;
	// Constructor
	AddFolderClickListener(FolderListFragment frag) {
		folderFragment = frag;
	}
	
	@Override
	public final void onClick(View v) {
        // Create new Folder Dialog
      	Dialog folderDialog = new Dialog(folderFragment.getActivity(),
      			R.style.ics_Dialog);
      	LayoutInflater li = LayoutInflater.from(folderFragment.context);
      	LinearLayout parent = new LinearLayout(folderFragment.context);
      	// The throwaway LinearLayout only supplies layout params for inflation; attachToRoot is
      	// false, so the view is not attached to it and is later set as the dialog's content
      	// instead.
      	DialogView dialogView = (DialogView) li.inflate(R.layout.dialog, parent, false);
      	dialogView.setTitle(R.string.dialog_new_folder);
      	// Initialize folder Dialog
      	View folderView = li.inflate(R.layout.folder,parent,false);
      	EditText folder_title = (EditText) folderView.findViewById(R.id.title);
      	folder_title.setOnFocusChangeListener(new DialogFocusChangeListener(folderFragment, folderDialog));
      	dialogView.addView(folderView);
      	// Set dialog buttons action
      	dialogView.setPositiveButton(folderFragment.getString(R.string.btn_save),
      			new InputConfirmListener(folderFragment, folderDialog, folder_title));
      	dialogView.setNegativeButton(folderFragment.getString(R.string.btn_cancel),
      			new DialogActionClickListener(folderFragment, folderDialog));
      	// Show dialog
      	folderDialog.setContentView(dialogView);
      	folderDialog.show();
	}
}
