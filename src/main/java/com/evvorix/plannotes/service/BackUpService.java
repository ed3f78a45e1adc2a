/*
 * Runs in a background worker for each intent it receives. It first removes orphan notes and files
 * through OrphanCleaner, using a database that is opened only for that step. It then uploads to
 * the cloud chosen in preferences and stores the time of a successful upload. Finally it sends the
 * outcome as a local broadcast, and the upload target can add its own extras to it.
 */
package com.evvorix.plannotes.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.LogUtil;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.backup.BackupTarget;
import com.evvorix.plannotes.backup.DropboxBackup;
import com.evvorix.plannotes.backup.GoogleDriveBackup;

import java.util.Date;

public class BackUpService extends IntentService{
    private final String tag="BackUpService"; 
	
	public BackUpService() {
		super("BackUpService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		LogUtil.clearLog();
		LogUtil.writeLog("Start Backup Service ");
		
		/*
		 * Clean the orphan notes and attachments before backing up.
		 * */
		LogUtil.writeLog("Start Cleaning...");
		// Cleaning runs before the upload, so removed orphans are not included in the backup.
		NoteDatabase db = new NoteDatabase(getApplicationContext());
		db.open();
		OrphanCleaner cleaner = new OrphanCleaner(db);
		cleaner.cleanNotes();
		cleaner.cleanFiles();
		db.close();

		//Start backup to the selected cloud storage
		BackupTarget backup = null;
		// The preference stores the index as a string; 1 selects Dropbox and 2 Google Drive.
		int cloudIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString
			(getString(R.string.preference_key_cloud_storage), getString(R.string.cloud_storage_default_value)));
		
		switch (cloudIndex) {
			case 1: backup = new DropboxBackup(this);
					break;
			case 2: backup = new GoogleDriveBackup(this);
					break;
		}
		
		backup.upload();
		
		//Build the result message
		String msg = null;
		if(backup.hasError()){
			msg = backup.getErrorMessage();
		}else{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			// The time is written under this same key whichever cloud was used.
			editor.putLong("dropbox_lastbackup", new Date().getTime());
			editor.commit();
			msg = getString(R.string.backup_sucess_msg);
	    }
		//Broadcast the result message
		Intent broadcastIntent = new Intent
				("com.evvorix.planotes.broadcast.cloud");
		// The broadcast is sent whether the upload failed or succeeded, and "omsg" carries either
		// the error text or the success message.
		broadcastIntent.putExtra("omsg", msg);
		//Add any extra data to the intent from cloud storage
		backup.addResultExtras(broadcastIntent);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		
		LogUtil.writeLog("End Backup Service");
	}

}
