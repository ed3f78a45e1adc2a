/*
 * Long-press handler for PlanNotesView that finds what lies under the finger on the image and
 * switches the view into the matching drag mode. A note takes priority, and a measure is looked up
 * only when no note was hit; a 50 ms vibration confirms a hit.
 */
package com.evvorix.plannotes.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evvorix.plannotes.model.Measure;
import com.evvorix.plannotes.model.Note;

final class PlanNotesLongPressListener extends GestureDetector.SimpleOnGestureListener {

	final PlanNotesView view;
	
	PlanNotesLongPressListener(PlanNotesView view) {
		this.view = view;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		super.onLongPress(e);

		PointF p = new PointF(e.getX(), e.getY());

		if (!view.isPointOnImage(p))
			return;

		Note note = view.picNoteControl.selectNoteAt(p);

		if (note != null) {
			Vibrator v = (Vibrator) view.context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 50 milliseconds
			v.vibrate(50);

			view.setMode(4);
			// The press event goes straight to dragNote, so the note moves to the press point
			// before any move arrives.
			view.dragNote(e, view.picNoteControl.getSelectedNote());
		} else {

			Measure measure = view.picNoteControl.selectMeasureAt(p);

			if (measure != null) {

				Vibrator v = (Vibrator) view.context.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrate for 50 milliseconds
				v.vibrate(50);

				// A highlighted measure enters mode 15, where onTouchEvent moves only its touched
				// end; otherwise mode 14 moves the whole measure.
				if (measure.isHighlighted()) {

					view.setMode(15);

				} else {

					view.setMode(14);
				}
			}
		}
	}
}
