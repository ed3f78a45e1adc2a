package com.evvorix.plannotes.activity;

import android.preference.Preference;

final class CloudActionClickListener2 implements Preference.OnPreferenceClickListener {
    final CloudPreferenceActivity activity;

    CloudActionClickListener2(CloudPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CloudPreferenceActivity.logout(activity);
        return true;
    }
}
