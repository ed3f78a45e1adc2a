/*
 * Shows the folder list from NoteDatabase and handles the folder actions started from it: a tap
 * opens the folder in GalleryListActivity, while the add button, the sort button and long-press
 * are delegated to small listener classes whose dialogs call back into the text and dialog
 * callbacks here. Each change is written to the database, then loadFolders rebuilds the cursor
 * adapter in the current sortOrder. The dialogOpen flag is shared with the long-press listener and
 * FolderDialogDismissListener so taps are ignored while an edit or warning dialog is up.
 */
package com.evvorix.plannotes.fragment;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.activity.FoldersCursorAdapter;
import com.evvorix.plannotes.activity.GalleryListActivity;
import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.view.DialogActionCallback;
import com.evvorix.plannotes.view.DialogActionClickListener;
import com.evvorix.plannotes.view.DialogView;
import com.evvorix.plannotes.view.TextActionCallback;
import com.evvorix.plannotes.view.TextCommitCallback;
import com.evvorix.plannotes.view.TextCommitDialogClickListener;
import com.evvorix.plannotes.view.TextInputCallback;
import com.evvorix.plannotes.view.TextPairCallback;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public final class FolderListFragment extends ListFragment implements
		TextInputCallback, TextActionCallback, TextCommitCallback,
		DialogActionCallback, TextPairCallback {
	
	 /**
	  * Application context used for the database, inflaters and adapter; the add-folder and
	  * long-press listeners read it directly, so it must be set in onActivityCreated before they
	  * run.
	  */
	 Context context;
	 private NoteDatabase database;
	 private FoldersCursorAdapter adapter;
	 /**
	  * True from a long-press until the edit or invalid-delete dialog is dismissed;
	  * onListItemClick returns early while it is set.
	  */
	 boolean dialogOpen = false;
	 private final String modifiedSort = "modified desc";
	 private final String titleSort = "title asc";
	 /**
	  * ORDER BY text handed to queryFolders; it starts as title ascending and toggleSort
	  * alternates it with modified descending.
	  */
	 private String sortOrder = titleSort;
	 private boolean killProcessOnDestroy = false;
	 
	
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.slide_folders_list, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		context = getActivity().getApplicationContext();
		database = new NoteDatabase(context);
        database.open();
        loadFolders(sortOrder);
        // The add and sort buttons wired next are looked up in the activity's layout rather than
        // this fragment's view, so the hosting activity must contain R.id.add_folder and
        // R.id.sort_folders.
        getListView().setOnItemLongClickListener(new FolderLongClickListener(this));
        
        /* Show AddFolder dialog */
       	  ((ImageButton) getActivity().findViewById(R.id.add_folder)).
  		  setOnClickListener(new AddFolderClickListener(this));
       	  /* Sort Folders */
       	  ((ImageButton) getActivity().findViewById(R.id.sort_folders)).
		  setOnClickListener(new SortToggleClickListener(this));
       	  
 	}
		
	 /**
	  * Flips between the two orders and reloads; the first call switches from the initial title
	  * order to newest-modified first.
	  */
	 public final void toggleSort() {
		  /* Toggle Sorting Order */
		  if (sortOrder.equals(titleSort)) {
			  sortOrder = modifiedSort;
		  } else {
			  sortOrder = titleSort;
		  }
		  loadFolders(sortOrder);
		  adapter.notifyDataSetChanged();
	}
	 
	private void loadFolders(String sort) {
		Cursor c = database.queryFolders(sort);
        getActivity().startManagingCursor(c);

        // Each row gets folder_id and title TextViews, which onListItemClick and
        // FolderLongClickListener read back to identify the tapped folder.
        String[] from = new String[] { "folder_id",
				"title", "created"};
        int[] to = new int[] { R.id.folder_id, R.id.title, R.id.created};
        adapter = new FoldersCursorAdapter(context, database, c, from, to); 
        setListAdapter(adapter);
	}
	
  @Override
  public final void onListItemClick(ListView l, View v, int position, long id) {
	  if (dialogOpen) {
		  return;
	  }
	  
	  killProcessOnDestroy = false;
	  
	  TextView v_fid = (TextView)v.findViewById(R.id.folder_id);
	  GalleryListActivity parentActivity = ((GalleryListActivity)getActivity());
	  
	  // Load new Folder 
	  parentActivity.showFolder(v_fid.getText().toString());
	  
	  // Update title of action bar
	  TextView v_title = (TextView)v.findViewById(R.id.title);
	  String action_bar_title = v_title.getText().toString();
	  // Remove count from title (<name> (count)
      action_bar_title = action_bar_title.substring(0, action_bar_title.lastIndexOf(" ("));
      parentActivity.setActionBarTitle(action_bar_title);
  }
 
  @Override
  public final void onResume() {
	super.onResume();
	database.open();
  }
       
  @Override
  public final void onDestroy() {
	  super.onDestroy();
	  
	  System.gc();
	  
	  // Close the database and kill the process if requested
	  database.close();
	  if (killProcessOnDestroy) {
	      android.os.Process.killProcess(android.os.Process.myPid());
	  }
  }
    
@Override
public final void onDialogAction(Dialog dialog) {
	dialog.dismiss();
}

@Override
public final void onTextPairAction(String id, String value, Dialog dialog) {
	//check for duplicate title
	Cursor c = database.queryFoldersByTitle(value);
	getActivity().startManagingCursor(c);
	// Renames only when no folder already has the new title; renaming a folder to its own current
	// title finds one match and changes nothing. The dialog is dismissed either way, with no
	// message on a duplicate.
	if (c != null && c.getCount()==0) {
	  database.updateFolder(id, value, (new Date()).getTime());
	  loadFolders(sortOrder);
	  adapter.notifyDataSetChanged();
	  //Update Title if its the CurrentFolder
	  GalleryListActivity parentActivity = ((GalleryListActivity)getActivity());
	  String currentFID = parentActivity.getFolderId();
	  // The action bar shows the open folder's title, so it is updated only when the renamed
	  // folder is the one currently shown.
	  if (id.equals(currentFID)) { // Change the Folder Title
		parentActivity.setActionBarTitle(value);
	  }
	}
	dialog.dismiss();
}

@Override
public final void onTextAction(final String value, Dialog parentDialog) {
	// Turns a delete request for folder id value into a yes/no confirmation whose Yes button
	// passes the same id to TextCommitDialogClickListener; parentDialog is dismissed only after
	// this dialog is shown.
	final Dialog dialog = new Dialog(getActivity(), R.style.ics_Dialog);
	LayoutInflater li = LayoutInflater.from(context);
	LinearLayout parent = new LinearLayout(context);
	DialogView dialogView = (DialogView) li.inflate(R.layout.dialog, parent, false);
	dialogView.setTitle(R.string.dialog_delete_plannote_title);
	
	// Initialize Text
	View textView = li.inflate(R.layout.dialog_msg,parent,false);
	TextView dialog_txt = (TextView) textView.findViewById(R.id.txt);
	dialog_txt.setText(getString(R.string.dialog_delete_plannote_msg));
    dialogView.addView(textView);
       	
    // Set dialog buttons action
    dialogView.setPositiveButton(getString(R.string.btn_yes),
    		new TextCommitDialogClickListener(this, dialog, value));
    dialogView.setNegativeButton(getString(R.string.btn_no),
    		new DialogActionClickListener(this, dialog));
       	
    // Show dialog
    dialog.setContentView(dialogView);
    dialog.show();
    parentDialog.dismiss();
}

@Override
public final void onTextInput(String value, Dialog dialog) {
	//Check for duplicate name
	Cursor c = database.queryFoldersByTitle(value);
	
	getActivity().startManagingCursor(c);
	// Inserts only when no folder has that title yet; a duplicate name just closes the dialog.
	if (c != null && c.getCount()==0) {
		database.insertFolder(value, (new Date()).getTime());
		loadFolders(sortOrder);
		adapter.notifyDataSetChanged();
	}
	dialog.dismiss();
}

@Override
public final void onTextCommit(String value, Dialog dialog) {
	// validate to not delete last folder
	Cursor c0 = database.queryFolders(sortOrder);
	getActivity().startManagingCursor(c0);
	// Deletion is refused when the folder query returns exactly one row, so the last remaining
	// folder cannot be deleted.
	if (c0.getCount() == 1) {
		//disallow deleting the last folder
		final Dialog invalid_dialog = new Dialog(getActivity(),
				R.style.ics_Dialog);
	    LayoutInflater li = LayoutInflater.from(context);
	    LinearLayout parent = new LinearLayout(context);
        DialogView dialogView = (DialogView) li.inflate(R.layout.dialog, parent, false);
       	dialogView.setTitle(R.string.dialog_invalid_delete_folder_title);
      	        	
       	// Initialize Text
       	View textView = li.inflate(R.layout.dialog_msg,parent,false);
       	TextView dialog_txt = (TextView) textView.findViewById(R.id.txt);
       	dialog_txt.setText(getString(R.string.dialog_invalid_delete_folder_msg));
       	dialogView.addView(textView);
       	
       	// Set dialog buttons action
       	dialogView.setCloseButton(new DialogActionClickListener(this, invalid_dialog));
       	// The warning has only the close button; its dismiss listener clears dialogOpen, which the
       	// long-press set.
       	dialogView.hideButtons();
       	invalid_dialog.setOnDismissListener(new FolderDialogDismissListener(this));
       	
       	// Show dialog
       	invalid_dialog.setContentView(dialogView);
       	invalid_dialog.show();
        
	} else {
	
	  // Delete all notes in this Folder, the images in this folder and then delete the folder
	  Cursor cPN = database.queryPicnotesInFolder(value);
	  getActivity().startManagingCursor(cPN);
	  // For each picnote in the folder, its notes are deleted first, then its row, then its
	  // directory under the app root, named by AppUtils.getBaseName of the id.
	  for (cPN.moveToFirst(); !cPN.isAfterLast(); cPN.moveToNext()) {
	      String picnote_id = cPN.getString(cPN.getColumnIndex("picnote_id"));	
	      // Got the PicNoteID so proceed to delete
	      database.deleteNotes(picnote_id);
	      // Delete entry in DB
	      database.deletePicnote(picnote_id);
	      // Delete the directory and contents
	      String folder_name = PlanNotesApp.getRootPath() + AppUtils.getBaseName(picnote_id) + "/";
	      
	      // A failed directory delete is only logged; the loop goes on and the folder row is still
	      // deleted.
	      try {
				AppUtils.deleteRecursively(new File(folder_name));
				
		 } catch (IOException e) {
				//Not Deleted
				Log.i("", "ERROR deleting folder:" + folder_name);
		 }
	  }
	  
	  // deleting the folder now
      database.deleteFolder(value);
      loadFolders(sortOrder);
      adapter.notifyDataSetChanged();
      
      GalleryListActivity parentActivity = ((GalleryListActivity) getActivity());
      String currentFID = parentActivity.getFolderId();
      
      // If the open folder was deleted, the first folder in the current sort order is shown in its
      // place and its title is set; this cursor is closed here rather than managed by the
      // activity.
      if (value.equals(currentFID)) { // Load the first Folder and change the Title
    	Cursor c1 = database.queryFolders(sortOrder);
    	c1.moveToFirst();
    	String fid = c1.getString(c1.getColumnIndex("folder_id"));
    	String folder_title = c1.getString(c1.getColumnIndex("title"));
    	c1.close();
    	// Load the first Folder in the List
    	parentActivity.showFolder(fid);
    	// Set the ActionBar title to the current Folder
    	parentActivity.setActionBarTitle(folder_title);
      }
	}
    // Closes the calling dialog in both branches, after the warning has been shown in the refusal
    // case.
    dialog.dismiss();
}
}
