/*
 * Handles a tap on the logout preference by calling the cloud settings activity's static logout
 * method with it, then reports the click as handled.
 */
package com.evvorix.plannotes.activity;

import android.preference.Preference;

final class LogoutClickListener implements Preference.OnPreferenceClickListener {
    final CloudPreferenceActivity activity;

    LogoutClickListener(CloudPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CloudPreferenceActivity.logout(activity);
        return true;
    }
}
