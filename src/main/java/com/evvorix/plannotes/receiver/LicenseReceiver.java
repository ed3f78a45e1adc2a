/*
 * Turns a license-check broadcast into stored state and log entries. A valid result sets a flag in
 * the default shared preferences, and an unlicensed result removes that flag. Retry and error
 * results leave the flag unchanged and only write the log.
 */
package com.evvorix.plannotes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvorix.plannotes.app.LogUtil;

public class LicenseReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.evvorix.plannotes.CHECK_LICENSE")){
			//Get the License result code
			int licenseResultCode = intent.getIntExtra("licenseresult",0);
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor;
			switch(licenseResultCode){
				case 1: 
					//License valid
					editor = sharedPref.edit();
					editor.putBoolean("valid_license", true);
					editor.commit();
					break;
				case 0: 
					//License check retry
					int errorCode = intent.getIntExtra("error", 0);
					showLicenseError("LICENSE_RETRY", errorCode);
					break;
				case 2:
					//License invalid
					editor = sharedPref.edit();
					// The key is removed rather than set to false, so readers get whatever default
					// they pass when they look it up.
					editor.remove("valid_license");
					editor.commit();
					int errorCode2 = intent.getIntExtra("error", 0);
					showLicenseError("LICENSE_NOT_LICENSED", errorCode2);
					break;
				case 3:
					//License check error
					int errorCode3 = intent.getIntExtra("error", 0);
					showLicenseError("LICENSE_ERROR", errorCode3);
					break;
			}
		}
	}
	/**
	 * The log is cleared first, so only the latest license error stays in it.
	 */
	private static void showLicenseError(String errorTitle, int errorCode){
		LogUtil.clearLog();
		LogUtil.writeLog("LICENSE CHECK ERROR");
		LogUtil.writeLog(errorTitle);
		LogUtil.writeLog("Error Code: " + errorCode);
	}
}
