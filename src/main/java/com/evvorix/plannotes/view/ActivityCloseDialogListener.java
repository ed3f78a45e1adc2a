/*
 * Forwards any click to the activity's folder-dialog-closed handler and passes along the dialog
 * captured at construction.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;
import android.view.View;

import com.evvorix.plannotes.activity.PlanNoteActivity;

public final class ActivityCloseDialogListener implements View.OnClickListener {
	
	PlanNoteActivity activity;
	Dialog dialog;
	
	public ActivityCloseDialogListener(PlanNoteActivity value, Dialog dialog) {
		activity=value;
		this.dialog=dialog;
	}
	
	@Override
	public final void onClick(View v) {
		activity.onFolderDialogClosed(dialog);
	}
}
