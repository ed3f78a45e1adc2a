/*
 * Shares one note. It loads the note's title, date and image, then uploads the note through a
 * SharePicNoteTask to Dropbox or Google Drive, depending on the stored cloud storage setting. The
 * returned link is offered by email with the archive attached. The task survives configuration
 * changes as the retained instance, and autoShare plus the saved link keep a recreated screen from
 * sharing twice. onShareTaskFinished collects the link and archive and triggers the email.
 */
package com.evvorix.plannotes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.dropbox.RetainedTask;
import com.evvorix.plannotes.dropbox.DropboxHelper;
import com.evvorix.plannotes.dropbox.SharePicNoteTask;

import java.io.File;

public class ShareActivity extends BaseActivity {
	
	private String logTag = ShareActivity.class.getSimpleName();

	/** The dropbox api. */
	DropboxAPI<AndroidAuthSession> dropboxApi;
	
	private String noteId;
	
	private String noteTitle;
	
	private String dateFormat;
	
	private String shareLink;
	
	private File attachmentFile;
	
	private GoogleAccountCredential googleCredential;
	
	private DropboxHelper dropboxHelper;
	
	/**
	 * True until a share has finished; it is saved in the bundle so a recreated activity does not
	 * start a second upload.
	 */
	private boolean autoShare = true;
	
	/**
	 * The running upload, handed across configuration changes through
	 * onRetainNonConfigurationInstance; null when none is running.
	 */
	private RetainedTask shareTask = null;
	
	/**
	 * Parsed from the cloud storage preference; 1 selects Dropbox, and any other value selects
	 * Google Drive.
	 */
	private int cloudStorageType = 0;
	
	@Override
    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // On recreation, the auto-share flag and any pending link are restored, so a link fetched
        // earlier can still be emailed.
        if (savedInstanceState != null) {
        	autoShare = savedInstanceState.getBoolean("KEY_INIT");
        	shareLink = savedInstanceState.getString("KEY_LINK");
        }
        
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setTitle(getString(R.string.share_title));
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        dateFormat = settings.getString("date_format", getString(R.string.default_date_format));
        cloudStorageType = Integer.parseInt(settings.getString(getString(R.string.preference_key_cloud_storage), 
        		getString(R.string.cloud_storage_default_value)));

        noteId =  getIntent().getStringExtra(getString(R.string.key_plannote_id));
	    NoteDatabase planNotesDB = new NoteDatabase(this);
		planNotesDB.open();
		Cursor cursor = planNotesDB.queryPicnote(noteId);
		cursor.moveToFirst();
		
		//Set title and time
		noteTitle = cursor.getString(cursor.getColumnIndex("title"));
		((TextView) findViewById(R.id.title)).setText(noteTitle);
		//Set time
		long modified = cursor.getLong(cursor.getColumnIndex("modified"));
		String date = AppUtils.formatDate(modified, dateFormat);
		((TextView) findViewById(R.id.date)).setText(date);
		
		cursor.close();
		planNotesDB.close();
		
				
					String rootPath = PlanNotesApp.getRootPath();
		
					// The image folder is named after the id up to its first dot, or the whole id
					// when there is none; for example, id abc.png maps to abc/images/abc.png under
					// the root path.
					int index = noteId.indexOf(".");
					if (index == -1) {
						index = noteId.length();
					}
					File file = new File(rootPath + noteId.substring(0, index) + "/images/" + noteId);
		
					if (file.exists()) {

						((ImageView) findViewById(R.id.image)).setImageBitmap(AppUtils
								.decodeSampledBitmap(file));
					}
		
				// The Dropbox path builds its API from the helper's session. The other path builds
				// an OAuth2 credential for the Drive scope and selects the saved account unless
				// none is stored.
				if (cloudStorageType == 1) {
					
					//Prepare Dropbox
					dropboxHelper = new DropboxHelper(getApplicationContext());
			        AndroidAuthSession session = dropboxHelper.getSession();
					dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
				} else {
		        	// Initialize credential
					googleCredential = GoogleAccountCredential.usingOAuth2(
					        this,
					        "https://www.googleapis.com/auth/drive");
			        
			     // Select the stored account
			        String googleAccountName = settings.getString("gdrive_account", "");
			        if (!googleAccountName.equals("")) {
			        	googleCredential.setSelectedAccountName(googleAccountName);
			        }
				}
				
				//Check shared instance in case Dropbox authentication was triggered
		        shareTask = (RetainedTask) getLastNonConfigurationInstance();
		        // A task handed over from the previous instance is reattached and its progress
		        // dialog shown again.
		        if (shareTask != null) {
		        	shareTask.attach(this);
		        	shareTask.showProgressDialog();
				}
		        
		      //Start share process automatically if it hasn't been run yet
		        if (autoShare && shareTask == null) {
		        	// A first run with no task starts sharing; a recreated screen with no task
		        	// tries the email with whatever link was saved.
		        	share(null);
		        } else if (shareTask == null) {
		        	sendShareEmail();
		        }				
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		
		return consumed;
	}
	
	/**
	 * Emails the current link as HTML followed by a paragraph of body text, attaching the archive
	 * only when one exists. If there is no link yet, it only shows the retry button. The link is
	 * cleared once the chooser opens, so a retry must fetch a new one.
	 */
	private void sendShareEmail() {
		//Don't send if there is no link
		if (shareLink != null) {

			//Update UI
			((Button) findViewById(R.id.retry)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.back)).setVisibility(View.VISIBLE);
			
			//Send email
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, 
					getString(R.string.share_email_subject) + ": " + noteTitle);
			CharSequence text = Html.fromHtml(shareLink + "<p>" + getString(R.string.share_email_body) + "</p>");
			emailIntent.putExtra(Intent.EXTRA_TEXT, text);
			if (attachmentFile != null) {
				Uri uri = Uri.fromFile(attachmentFile);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			startActivity(Intent.createChooser(emailIntent, "Email:"));
			
			//Remove link in case of retry
			shareLink = null;
		} else {
			((Button) findViewById(R.id.retry)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called when the share task has finished.
	 */
	public final void onShareTaskFinished() {
		// Reads the link and archive from the finished task; the link has its leading scheme text
		// removed and is appended as the query of a fixed app URL.
		if (shareTask != null) {
			shareLink = ((SharePicNoteTask) shareTask).getLink();
			if (shareLink != null) {
				shareLink = "http://com.evvorix.plannotes?" + shareLink.replace("http://", "");
			}
			
			attachmentFile = ((SharePicNoteTask) shareTask).getArchiveFile();
			
			//Send email
			sendShareEmail();
		}
		// The task and autoShare are cleared even when there was no task, so a later recreation
		// never starts a share automatically.
		shareTask = null;
		autoShare = false;
	}
	
	/**
	 * Share a note to the selected cloud storage
	 * @param view
	 */
	public void share(View view) {
		// The task gets the folder made of the root path plus AppUtils.getBaseName of the note id.
		String basePath = PlanNotesApp.getRootPath() + AppUtils.getBaseName(noteId);
		File file = new File(basePath);
        if (cloudStorageType == 1) {
        	// An unlinked session starts Dropbox authentication, but the task is still created and
        	// run straight away; onResume completes the login on return.
        	if (!dropboxApi.getSession().isLinked()) {
        		dropboxApi.getSession().startAuthentication(ShareActivity.this);
        	}
        	shareTask = new SharePicNoteTask(ShareActivity.this, dropboxApi, file, noteId);
        } else {
        	shareTask = new SharePicNoteTask(ShareActivity.this, googleCredential, file, noteId);
        }
        ((SharePicNoteTask) shareTask).execute();
	}
	
	/**
	 * Go back to the gallery
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists autoShare and the pending link so onCreate can restore them.
		outState.putBoolean("KEY_INIT", autoShare);
		outState.putString("KEY_LINK", shareLink);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On return from Dropbox authentication, a successful session is finished and its token
		// pair stored through the helper. An IllegalStateException is shown as a toast.
		if (cloudStorageType == 1) {
			AndroidAuthSession session = dropboxApi.getSession();
			if (session.authenticationSuccessful()) {
			    try {
					// Complete Dropbox authentication.
			    	session.finishAuthentication();
	
					// Read the access token pair
			    	AccessTokenPair token = session.getAccessTokenPair();
			    	
					// Store the tokens
			    	dropboxHelper.saveTokens(token.key, token.secret);
			    } catch (IllegalStateException e) {
		        	Toast.makeText(this,
		                        "Couldn't authenticate with Dropbox:" + e.getLocalizedMessage(),
		                        Toast.LENGTH_LONG).show();
		        }
			}			
		}
	}
	
	/**
	 * Keeps the running share task across configuration changes.
	 */
	@Override
    public Object onRetainNonConfigurationInstance() {
    	// The task is detached from this activity before being handed to the next instance, which
    	// reattaches it in onCreate.
    	if (shareTask != null) {
    		shareTask.detach();
    	}
    	return shareTask;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The archive attachment is deleted when the screen is destroyed, and any failure is
			// ignored.
			if (attachmentFile != null) {
				attachmentFile.delete();
			}
		} catch (Exception e) {
			
		}
	}
}
