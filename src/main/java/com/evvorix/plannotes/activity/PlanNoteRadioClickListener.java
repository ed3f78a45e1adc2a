/*
 * Forwards clicks from a radio button to the note activity's onRadioButtonClicked, passing the
 * clicked view unchanged.
 */
package com.evvorix.plannotes.activity;

import android.view.View;

final class PlanNoteRadioClickListener implements View.OnClickListener {
	final PlanNoteActivity activity;

	PlanNoteRadioClickListener(PlanNoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.onRadioButtonClicked(view);
	}
}
