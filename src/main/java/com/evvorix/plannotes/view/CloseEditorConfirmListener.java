/*
 * Routes a click to the activity's onCloseEditor and hands over the dialog stored at construction;
 * the clicked view itself is not looked at.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;
import android.view.View;

import com.evvorix.plannotes.activity.PlanNoteActivity;

public final class CloseEditorConfirmListener implements View.OnClickListener {
	
	PlanNoteActivity activity;
	Dialog dialog;
	
	public CloseEditorConfirmListener(PlanNoteActivity value, Dialog dialog) {
		activity=value;
		this.dialog=dialog;
	}
	
	@Override
	public final void onClick(View v) {
		activity.onCloseEditor(dialog);
	}
}
