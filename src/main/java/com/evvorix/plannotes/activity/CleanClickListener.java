/*
 * Handles a tap on the clean preference by passing the cloud settings activity to its static
 * confirmClean method, then reports the click as handled.
 */
package com.evvorix.plannotes.activity;

import android.preference.Preference;

final class CleanClickListener implements Preference.OnPreferenceClickListener {
    final CloudPreferenceActivity activity;

    CleanClickListener(CloudPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CloudPreferenceActivity.confirmClean(activity);
        return true;
    }
}
