/*
 * Handles a tap on the Google Drive account preference by passing the cloud settings activity to
 * its static pickGdriveAccount method; the click counts as handled.
 */
package com.evvorix.plannotes.activity;

import android.preference.Preference;

final class GdriveAccountClickListener implements Preference.OnPreferenceClickListener {
    final CloudPreferenceActivity activity;

    GdriveAccountClickListener(CloudPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CloudPreferenceActivity.pickGdriveAccount(activity);
        return true;
    }
}
