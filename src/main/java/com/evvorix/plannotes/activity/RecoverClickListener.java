/*
 * Handles a tap on the recover preference by passing the cloud settings activity to its static
 * promptRecover method; the click is reported as handled.
 */
package com.evvorix.plannotes.activity;

import android.preference.Preference;

final class RecoverClickListener implements Preference.OnPreferenceClickListener {
    final CloudPreferenceActivity activity;

    RecoverClickListener(CloudPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CloudPreferenceActivity.promptRecover(activity);
        return true;
    }
}
