/*
 * Restores notes from the cloud picked in preferences in a background worker and records when a
 * restore succeeds. It reports the result as a local broadcast, using the same action and "omsg"
 * extra that the backup service sends.
 */
package com.evvorix.plannotes.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.LogUtil;
import com.evvorix.plannotes.backup.BackupCallback;
import com.evvorix.plannotes.backup.DriveRestorer;
import com.evvorix.plannotes.backup.DropboxRestorer;

import java.util.Date;

public class RecoverService extends IntentService{
	private final String tag="RecoverService"; 
	
	public RecoverService() {
		super("RecoverService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The log is cleared first, so it holds only this run.
		LogUtil.clearLog();
		LogUtil.writeLog("Start Google Drive recover");
		
		BackupCallback recover = null;
		//Recover from the selected cloud storage
		int cloudIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString
			(getString(R.string.preference_key_cloud_storage), getString(R.string.cloud_storage_default_value)));
		
		// Index 1 picks the Dropbox restorer and 2 the Drive restorer, read from the same
		// preference as in the backup service.
		switch (cloudIndex) {
			case 1: recover = new DropboxRestorer(this);
					break;
			case 2: recover = new DriveRestorer(this);
					break;
		}
		
		//Start recovery
		recover.recover();
		String msg = null;
		
		if(recover.hasFailed()){
			msg = recover.getErrorMessage();
		}
		else{
			msg = getString(R.string.recover_sucess_msg);
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			// The time is stored in milliseconds since the epoch, under one key for either cloud.
			editor.putLong("dropbox_lastrecovered", new Date().getTime());
	    	editor.commit();
		}
		
		//Broadcast the result message
		Intent broadcastIntent = new Intent
			("com.evvorix.planotes.broadcast.cloud");
		broadcastIntent.putExtra("omsg", msg);
		//Add any extra info from the recovery to the broadcast intent
		recover.addResultExtras(broadcastIntent);
		
		// The restorer's extras are added before sending, so listeners receive them in the same
		// intent as the message.
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		LogUtil.writeLog("End recover");
	}

}
