/*
 * Opens the about screen when the about preference is tapped. It launches AboutActivity from the
 * settings activity without a transition animation and with request code 1.
 */
package com.evvorix.plannotes.activity;

import android.content.Intent;
import android.preference.Preference;

final class AboutClickListener implements Preference.OnPreferenceClickListener {

    final SettingsPreferenceActivity activity;

    AboutClickListener(SettingsPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent aboutIntent = new Intent(activity.getApplicationContext(), AboutActivity.class);
        aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(aboutIntent, 1);
        // Returning true marks the click as handled.
        return true;
    }
}
