/*
 * Handles a tap on a folder grid row: reads the folder id and title shown in that row, moves the
 * current note there through the activity, then closes the folder dialog.
 */
package com.evvorix.plannotes.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evvorix.plannotes.R;

/**
 * When folder is picked from grid, update the picnote
 *
 */
final class FolderPickListener implements AdapterView.OnItemClickListener {
    final PlanNoteActivity activity;
    private final Dialog dialog;

    FolderPickListener(PlanNoteActivity planNoteActivity, Dialog dialog) {
        this.activity = planNoteActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView folderIdView = (TextView) view.findViewById(R.id.folder_id);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        // Each row must contain views with ids folder_id and title; if one is missing,
        // findViewById returns null and this line throws.
        activity.moveToFolder(folderIdView.getText().toString(), titleView.getText().toString());
        // The dialog closes only after moveToFolder returns.
        activity.onFolderDialogClosed(dialog);
    }
}
