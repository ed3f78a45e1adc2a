/*
 * Adapts the editor's EventCallback so that each event it fires starts a new note in the activity.
 */
package com.evvorix.plannotes.activity;

import com.evvorix.plannotes.editor.EventCallback;

final class PlanNoteCallback implements EventCallback {

    final PlanNoteActivity activity;

    PlanNoteCallback(PlanNoteActivity planNoteActivity) {
        this.activity = planNoteActivity;
    }

    @Override
    public final void onEvent() {
        activity.startNewNote();
    }

}
