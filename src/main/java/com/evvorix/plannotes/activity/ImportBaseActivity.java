/*
 * Provides the shared base for the import screens: fullscreen with the screen kept on, restored
 * import state, and a license dialog that stops setup for unlicensed users. A running RetainedTask
 * survives configuration changes by being detached in onRetainNonConfigurationInstance and
 * reattached in onCreate. Subclasses start the task and implement onImportFinished and close. Once
 * importing is finished, showPreview builds the note's image path from picnoteId and displays the
 * title, formatted date and image, and open passes that path to PlanNoteActivity in the "Imported"
 * folder.
 */
package com.evvorix.plannotes.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.LicenseUtils;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.dropbox.RetainedTask;
import com.evvorix.plannotes.view.DialogActionCallback;

import java.io.File;

public abstract class ImportBaseActivity extends BaseActivity implements DialogActionCallback {

	/**
	 * Null when no import is running; onImportFinished in the subclasses resets it.
	 */
	protected RetainedTask importTask = null;
	/**
	 * Stays true until onImportFinished runs, and is saved as KEY_INIT, so recreation after an
	 * import shows the preview rather than restarting.
	 */
	protected boolean importPending = true;
	/**
	 * Has the form "<timestamp>.png", built by the subclasses when an import starts.
	 */
	protected String picnoteId;
	/**
	 * showPreview sets this from picnoteId, and open sends it to the note screen.
	 */
	protected String filePath;
	protected long date;
	protected String title;
	protected String dateFormat;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initialize constants and variables
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN 
        		| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        if (savedInstanceState != null) {
        	importPending = savedInstanceState.getBoolean("KEY_INIT");
        	picnoteId = savedInstanceState.getString("KEY_PICNOTE_ID");
        	filePath = savedInstanceState.getString("KEY_FILEPATH");
        	title = savedInstanceState.getString("KEY_TITLE");
        	date = savedInstanceState.getLong("KEY_DATE");
        }

		// customize action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.import_title));

        // The early return leaves dateFormat unset and no task reattached; the subclasses check
        // the license again and stop too.
        if (!LicenseUtils.isLicensed(getApplicationContext())) {
        	// show license dialog
        	LicenseUtils.showLicenseDialog(this);
        	return;
        }

        // get the date format
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to the app's default format string when the user has not set one.
		dateFormat = prefs.getString("date_format", getString(R.string.default_date_format));

		// restore a task retained across a configuration change
		importTask = (RetainedTask) getLastNonConfigurationInstance();
		if (importTask != null) {
			importTask.attach(this);
			importTask.showProgressDialog();
		}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				close(null);
				break;
			default:
			    return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save import-pending flag, picnote ID and other preview display data
		outState.putBoolean("KEY_INIT", importPending);
		outState.putString("KEY_PICNOTE_ID", picnoteId);
		outState.putString("KEY_FILEPATH", filePath);
		outState.putString("KEY_TITLE", title);
		outState.putLong("KEY_DATE", date);
	}
	
	/**
	 * Only the first message in the array is displayed.
	 */
	public final void showMessage(String[] msgs) {
		Toast.makeText(this, msgs[0], Toast.LENGTH_LONG).show();
	}
	
	public abstract void onImportFinished();
	public abstract void close(View v);
	
	/**
	 * Dismissing also finishes the activity, so closing the license dialog leaves the import
	 * screen.
	 */
	@Override
	public final void onDialogAction(Dialog dialog) {
		dialog.dismiss();
		finish();
	}
	
	/**
	 * The note opens with open type 2 in the folder titled "Imported", looked up by title at the
	 * moment of the call.
	 */
	public void open(View v) {
    	Intent intent = new Intent(getApplicationContext(), PlanNoteActivity.class);
    	intent.putExtra(getString(R.string.key_filepath), filePath);
    	intent.putExtra(getString(R.string.key_open_type), 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // add note to Imported folder
        NoteDatabase database = new NoteDatabase(this);
        database.open();
        String folderId = database.getFolderId("Imported");
        database.close();
    	intent.putExtra(getString(R.string.key_folder_id), folderId);
        
    	startActivityForResult(intent, 1);
    	finish();
	}

	/**
	 * Requires picnoteId to be set. The part before the first dot names the note's directory, so
	 * "123.png" gives rootPath + "123/images/123.png"; an id with no dot uses the whole id.
	 */
	protected final void showPreview() {
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(title);
		
		String formattedDate = AppUtils.formatDate(date, dateFormat);
		tv = (TextView) findViewById(R.id.date);
		tv.setText(formattedDate);
		
		// display the preview if exists
		String rootPath = PlanNotesApp.getRootPath();
		int index = picnoteId.indexOf(".");
        if (index == -1) {
        	index = picnoteId.length();
        }
        filePath = rootPath + picnoteId.substring(0, index) + "/images/" + picnoteId; 
        
        File previewFile = new File(filePath);
        // The preview image is set only when the file exists, so a missing image leaves the view
        // as it was.
        if (previewFile.exists()) {
        	ImageView iv = (ImageView) findViewById(R.id.image);
        	iv.setImageBitmap(AppUtils.decodeSampledBitmap(previewFile));
        }
		
        // sync UI
		Button retry = (Button) findViewById(R.id.retry);
		// The retry button may be absent from the layout, while the open button is assumed to be
		// present.
		if (retry != null) {
			retry.setVisibility(View.INVISIBLE);
		}
		Button open = (Button) findViewById(R.id.open);
		open.setVisibility(View.VISIBLE);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaching before the activity is destroyed keeps the task from referring to the old
		// instance until the new one attaches.
		if (importTask != null) {
			// prepare the task for being retained
			importTask.detach();
		}
		return importTask;
	}
}
