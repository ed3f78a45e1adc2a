package com.evvorix.plannotes.activity;

import android.preference.Preference;

final class CloudActionClickListener5 implements Preference.OnPreferenceClickListener {
    final CloudPreferenceActivity activity;

    CloudActionClickListener5(CloudPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CloudPreferenceActivity.promptRecover(activity);
        return true;
    }
}
