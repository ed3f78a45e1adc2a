/*
 * Opens the cloud settings screen from settings, but only for a licensed install; otherwise it
 * shows the license dialog instead.
 */
package com.evvorix.plannotes.activity;

import android.content.Intent;
import android.preference.Preference;

import com.evvorix.plannotes.app.LicenseUtils;

final class CloudClickListener implements Preference.OnPreferenceClickListener {

    final SettingsPreferenceActivity activity;

    CloudClickListener(SettingsPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
    	if (LicenseUtils.isLicensed(activity.getApplicationContext())) {	 
    		Intent cloudIntent = new Intent(activity.getApplicationContext(), CloudPreferenceActivity.class);
            cloudIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // It starts without animation and with request code 1, the same code the about screen
            // uses.
            activity.startActivityForResult(cloudIntent, 1);
    	} else {
    		LicenseUtils.showLicenseDialog(activity);
    	}   
        return true;
    }
}
