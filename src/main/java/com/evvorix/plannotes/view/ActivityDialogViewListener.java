/*
 * Click handler that passes its stored dialog view and dialog to the activity class's static
 * hideDialogView whenever the view it is attached to is clicked.
 */
package com.evvorix.plannotes.view;

import android.app.Dialog;
import android.view.View;

import com.evvorix.plannotes.activity.PlanNoteActivity;

public final class ActivityDialogViewListener implements View.OnClickListener {
	
	PlanNoteActivity activity;
	DialogView dialogView;
	Dialog dialog;
	
	public ActivityDialogViewListener(PlanNoteActivity value, DialogView dialogView, Dialog dialog) {
		activity=value;
		this.dialogView=dialogView;
		this.dialog=dialog;
	}
	
	@Override
	public final void onClick(View v) {
		PlanNoteActivity.hideDialogView(dialogView, dialog);
		
	}
}
