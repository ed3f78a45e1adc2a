/*
 * Sends a dialog's cancel event back to the note activity, together with the dialog it was built
 * for.
 */
package com.evvorix.plannotes.activity;

import android.app.Dialog;
import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final PlanNoteActivity activity;
    private final Dialog dialog;

    DialogCancelListener(PlanNoteActivity planNoteActivity, Dialog dialog) {
        this.activity = planNoteActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling by back press or outside touch reaches the same close handler that
        // FolderPickListener calls after a pick.
        activity.onFolderDialogClosed(dialog);
    }
}
