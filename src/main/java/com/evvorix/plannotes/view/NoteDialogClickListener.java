/*
 * Relays a click to the activity's onTitleSaved, passing the dialog and the field's text.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.evvorix.plannotes.activity.PlanNoteActivity;

public final class NoteDialogClickListener implements View.OnClickListener {

    Dialog dialog;
    EditText inputField;
    PlanNoteActivity planNoteActivity;

    public NoteDialogClickListener(PlanNoteActivity planNoteActivity, Dialog dialog, EditText inputField) {
        this.planNoteActivity = planNoteActivity;
        this.dialog = dialog;
        this.inputField = inputField;
    }

    @Override
    public final void onClick(View view) {
        // Text is read per click, not at construction, so it includes every edit made before the
        // click.
        planNoteActivity.onTitleSaved(dialog, inputField.getText().toString());
    }
}
