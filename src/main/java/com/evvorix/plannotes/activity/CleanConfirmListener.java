/*
 * Confirm button handler for the clean dialog: it dismisses the dialog first, then calls the
 * static startClean method on the cloud settings activity.
 */
package com.evvorix.plannotes.activity;

import android.app.Dialog;
import android.view.View;

final class CleanConfirmListener implements View.OnClickListener {
    final CloudPreferenceActivity activity;

    private final Dialog dialog;

    CleanConfirmListener(CloudPreferenceActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        CloudPreferenceActivity.startClean(activity);
    }
}
