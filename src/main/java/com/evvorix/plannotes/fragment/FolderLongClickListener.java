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
	
		folderFragment.dialogOpen = true;
		
		//Edit Folder Data
		TextView v_fid = (TextView)v.findViewById(R.id.folder_id);
		TextView v_title = (TextView)v.findViewById(R.id.title);
		
		String action_bar_title = v_title.getText().toString();
		action_bar_title = action_bar_title.substring(0, 
			action_bar_title.lastIndexOf(" ("));
		final String new_title = action_bar_title;
	    final String new_fid = v_fid.getText().toString();
        
	    // Edit/Update the selected Folder or delete if necessary
	    Dialog dialog = new Dialog(folderFragment.getActivity(), R.style.ics_Dialog);
	    LayoutInflater li = LayoutInflater.from(folderFragment.context);
	    LinearLayout parent = new LinearLayout(folderFragment.context);
        DialogView dialogView = (DialogView) li.inflate(R.layout.dialog, parent, false);
       	dialogView.setTitle(R.string.dialog_edit_folder);
       	        	
       	// Initialize folder Dialog
       	View folderView = li.inflate(R.layout.folder,parent,false);
       	EditText folder_title = (EditText) folderView.findViewById(R.id.title);
       	folder_title.setText(new_title);
       	dialogView.addView(folderView);
       	
       	// Set dialog buttons action
       	dialogView.setPositiveButton(folderFragment.getString(R.string.btn_rename),
       			new FolderRenameButtonListener(folderFragment, dialog, folder_title, new_fid));
       	dialogView.setNegativeButton(folderFragment.getString(R.string.btn_delete),
            new TextDialogClickListener(folderFragment, dialog, new_fid));
       	
       	// Show dialog
        dialog.setOnDismissListener(new FolderDialogDismissListener(folderFragment));
       	dialog.setContentView(dialogView);
       	dialog.show();
        
	    return false;
	}
}
