/*
 * Click handler for the share dialog's confirm button. It passes the dialog it was built with to
 * onShareConfirmed, so the activity knows which dialog to act on.
 */
package com.evvorix.plannotes.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Share Dialog: Click listener for the share button
 *
 */
final class ShareConfirmListener implements View.OnClickListener {

    final PlanNoteActivity activity;
    private final Dialog dialog;

    ShareConfirmListener(PlanNoteActivity planNoteActivity, Dialog dialog) {
        this.activity = planNoteActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        activity.onShareConfirmed(dialog);
    }
}
