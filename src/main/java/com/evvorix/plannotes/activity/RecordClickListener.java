/*
 * Forwards a click on the record control to the activity's record method, passing along the
 * clicked view.
 */
package com.evvorix.plannotes.activity;

import android.view.View;

final class RecordClickListener implements View.OnClickListener {

    final PlanNoteActivity activity;

    RecordClickListener(PlanNoteActivity planNoteActivity) {
        this.activity = planNoteActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.record(v);
    }
}
