package com.evvorix.plannotes.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.LicenseUtils;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.dropbox.ImportPicNoteTask;

public class ImportActivity extends ImportBaseActivity {

	private String tag = "ImportActivity";
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_picnote);
		// The base onCreate has already shown the license dialog, so setup stops here.
		if (!LicenseUtils.isLicensed(getApplicationContext())) return;

        String url = "";
        Uri uri = getIntent().getData();
        if (uri != null) {
        	url = uri.getEncodedQuery();

			// Add protocol if not included
			if (!url.startsWith("http")) {
				url = "http://" + url;
			}
        }
        
        // A task retained across a configuration change was reattached by the base class, so a
        // second task is only started when none exists.
        if (importPending && importTask == null) {
			// create filename from current time
			picnoteId = PlanNotesApp.currentTimeStamp() + ".png";
			
			// kick off asynchronous task to complete import process
			importTask = new ImportPicNoteTask(this, url, 2, null, picnoteId);
			((ImportPicNoteTask) importTask).execute();
        } else if (!importPending) {
        	showPreview();
        }
    }

    /*
     * Called when the import task has finished.
     */
    @Override
    public final void onImportFinished() {
		if ((importTask != null) && (!((ImportPicNoteTask) importTask).hasError())) {
			// handle the successful import on the UI thread
			runOnUiThread(new ImportDropboxTask(this));
		}
		importTask = null;
		importPending = false;
    }
    
    @Override
    public void close(View v) {
		// No folder extra is passed, so the gallery uses the stored last folder.
		Intent i = new Intent(getApplicationContext(), GalleryListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(i, 1);
        finish();
    }
}
