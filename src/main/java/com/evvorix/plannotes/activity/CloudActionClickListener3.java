package com.evvorix.plannotes.activity;

import android.preference.Preference;

final class CloudActionClickListener3 implements Preference.OnPreferenceClickListener {
    final CloudPreferenceActivity activity;

    CloudActionClickListener3(CloudPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CloudPreferenceActivity.confirmClean(activity);
        return true;
    }
}
