/*
 * Keeps the soft keyboard open for a dialog once the watched view gains focus, by changing the
 * soft-input mode of that dialog's window.
 */
package com.evvorix.plannotes.activity;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

/**
 * Focus Listener for Soft Input (Keyboard)
 *
 */
final class FocusSoftInputListener implements View.OnFocusChangeListener {

    final PlanNoteActivity activity;
    private final Dialog dialog;

    FocusSoftInputListener(PlanNoteActivity planNoteActivity, Dialog dialog) {
        this.activity = planNoteActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing, so the mode set earlier stays on the window.
        if (hasFocus) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
