/*
 * Applies a new cloud storage choice: the preference value arrives as a string, is parsed to an
 * int and stored in storageType, and then the storage section is refreshed.
 */
package com.evvorix.plannotes.activity;

import android.preference.Preference;

final class CloudStorageChangeListener implements Preference.OnPreferenceChangeListener {
    final CloudPreferenceActivity activity;

    CloudStorageChangeListener(CloudPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        activity.storageType = Integer.parseInt((String) newValue);
        activity.refreshStorage();
        return true;
    }
}
