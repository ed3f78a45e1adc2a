/*
 * Imports a .tpn file the user picks. The select button opens a content chooser, and
 * onActivityResult resolves the result to a path; a path ending in .tpn starts an
 * ImportPicNoteTask into the folder received from the launching intent. On success ImportFileTask
 * runs on the UI thread, and close or back returns to the gallery with that folder.
 */
package com.evvorix.plannotes.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.LicenseUtils;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.dropbox.ImportPicNoteTask;

public class ImportFileActivity extends ImportBaseActivity {

	private String tag = "ImportFileActivity";
	/**
	 * Taken from the launching intent and possibly null; it goes to the import task and back to
	 * the gallery.
	 */
	private String folderId;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_picnote);
		
        Intent intent = getIntent();
		folderId = intent.getStringExtra(getString(R.string.key_folder_id));
		if (!LicenseUtils.isLicensed(getApplicationContext())) return;

		// Before an import the select button is offered; after one, the saved preview is shown.
		if (importPending) {
			setSelectButtonVisible(true);
		} else {
			showPreview();
		}
    }

    @Override
    public void close(View v) {
		Intent i = new Intent(getApplicationContext(), GalleryListActivity.class);
		i.putExtra(getString(R.string.key_folder_id), folderId);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(i, 1);
        finish();
    }
    
	/**
	 * Retrying just opens the file chooser again.
	 */
	public void retry(View v) {
		selectFile(v);
	}
	
    @Override
    public final void onImportFinished() {
		if ((importTask != null) && (!((ImportPicNoteTask) importTask).hasError())) {
			// handle the successful import on the UI thread
			runOnUiThread(new ImportFileTask(this));
		}
		importTask = null;
		importPending = false;
    }
    
    final void hideSelectButton() {
    	setSelectButtonVisible(false);
    }
    
    private void setSelectButtonVisible(boolean visible) {
    	int visibility = View.INVISIBLE;
    	if (visible) {
    		visibility = View.VISIBLE;
    	}
		Button select = (Button) findViewById(R.id.select_file);
		select.setVisibility(visibility);
    }
    
	public void selectFile(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
		// This MIME filter is handed to the chooser, which decides which files to offer.
		intent.setType("file/*");
		startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
	}
    
    @SuppressWarnings("deprecation")
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
    	   	Uri selectedFileUri = data.getData();
    	   	// resolve URI to a file path if available, otherwise use its path
    	   	Cursor cursor = managedQuery(selectedFileUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
    	    String path;
        	if (cursor != null && cursor.getCount() > 0) {
    	    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    	    	cursor.moveToFirst();
        	    path = cursor.getString(column_index);
        	    // The cursor stops being managed before it is closed, so the activity no longer
        	    // handles a cursor that is already closed.
        	    stopManagingCursor(cursor);
        	    cursor.close();
	        } else {
	        	path = selectedFileUri.getPath();
	        }

    		// A fresh id is made for every pick, even one rejected below.
    		picnoteId = PlanNotesApp.currentTimeStamp() + ".png";
	    	
    		// The suffix check is case-sensitive, so "notes.TPN" is rejected with the invalid-file
    		// message.
    		if (path != null && path.endsWith(".tpn")) {
	    		// start import process to add picnote file to database
	    		importTask = new ImportPicNoteTask(this, path, 1, folderId, picnoteId);
	    		((ImportPicNoteTask) importTask).execute();
	    	} else {
	    		Toast.makeText(this, getString(R.string.invalid_file_msg), Toast.LENGTH_LONG).show();
	    	}
        }
    }

	@Override
	public void onBackPressed() {
        close(null);
        finish();
	}
}
