/*
 * Opens an edit dialog for a long-pressed folder row, prefilled with the folder's title. Its
 * Rename button goes to FolderRenameButtonListener with the edited field and the folder id, and
 * its Delete button goes to TextDialogClickListener with the id. It sets the fragment's dialogOpen
 * flag first and attaches FolderDialogDismissListener so the flag is cleared when this dialog
 * closes.
 */
package com.evvorix.plannotes.fragment;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.view.DialogView;
import com.evvorix.plannotes.view.FolderRenameButtonListener;
import com.evvorix.plannotes.view.TextDialogClickListener;

final class FolderLongClickListener implements
	AdapterView.OnItemLongClickListener {
	FolderListFragment folderFragment;
	
	// Constructor
	FolderLongClickListener(FolderListFragment frag) {
		folderFragment = frag;
	}
    
	@Override
	public final boolean onItemLongClick(AdapterView<?> l, View v, int position,
		long id) {
	
		// Set before the dialog is built so that taps are ignored from the start.
		folderFragment.dialogOpen = true;
		
		//Edit Folder Data
		TextView v_fid = (TextView)v.findViewById(R.id.folder_id);
		TextView v_title = (TextView)v.findViewById(R.id.title);
		
		String currentTitle = v_title.getText().toString();
		// Cuts at the last " (" to drop the count shown in the row: "Site B (12)" gives "Site B".
		currentTitle = currentTitle.substring(0, 
			currentTitle.lastIndexOf(" ("));
	    final String folderId = v_fid.getText().toString();
        
	    // Edit/Update the selected Folder or delete if necessary
	    Dialog dialog = new Dialog(folderFragment.getActivity(), R.style.ics_Dialog);
	    LayoutInflater li = LayoutInflater.from(folderFragment.context);
	    LinearLayout parent = new LinearLayout(folderFragment.context);
        DialogView dialogView = (DialogView) li.inflate(R.layout.dialog, parent, false);
       	dialogView.setTitle(R.string.dialog_edit_folder);
       	        	
       	// Initialize folder Dialog
       	View folderView = li.inflate(R.layout.folder,parent,false);
       	EditText folder_title = (EditText) folderView.findViewById(R.id.title);
       	folder_title.setText(currentTitle);
       	dialogView.addView(folderView);
       	
       	// Set dialog buttons action
       	dialogView.setPositiveButton(folderFragment.getString(R.string.btn_rename),
       			new FolderRenameButtonListener(folderFragment, dialog, folder_title, folderId));
       	dialogView.setNegativeButton(folderFragment.getString(R.string.btn_delete),
            new TextDialogClickListener(folderFragment, dialog, folderId));
       	
       	// Show dialog
        dialog.setOnDismissListener(new FolderDialogDismissListener(folderFragment));
       	dialog.setContentView(dialogView);
       	dialog.show();
        
	    // Returning false leaves the long-press unconsumed; dialogOpen, set above, makes
	    // onListItemClick ignore taps until this dialog is dismissed.
	    return false;
	}
}
