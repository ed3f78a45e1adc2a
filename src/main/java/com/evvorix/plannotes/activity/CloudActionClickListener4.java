package com.evvorix.plannotes.activity;

import android.preference.Preference;

final class CloudActionClickListener4 implements Preference.OnPreferenceClickListener {
    final CloudPreferenceActivity activity;

    CloudActionClickListener4(CloudPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CloudPreferenceActivity.promptBackup(activity);
        return true;
    }
}
