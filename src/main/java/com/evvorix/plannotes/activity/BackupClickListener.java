/*
 * Handles a tap on the backup preference by passing the cloud settings activity to its static
 * promptBackup method, then reports the click as handled.
 */
package com.evvorix.plannotes.activity;

import android.preference.Preference;

final class BackupClickListener implements Preference.OnPreferenceClickListener {
    final CloudPreferenceActivity activity;

    BackupClickListener(CloudPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CloudPreferenceActivity.promptBackup(activity);
        return true;
    }
}
