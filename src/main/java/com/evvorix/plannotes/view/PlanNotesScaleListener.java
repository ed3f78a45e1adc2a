/*
 * Pinch handler that writes the zoom straight into PlanNotesView's package-private fields.
 */
package com.evvorix.plannotes.view;

import android.view.ScaleGestureDetector;

final class PlanNotesScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final PlanNotesView view;
	
	PlanNotesScaleListener(PlanNotesView view) {
		this.view = view;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
		// Mode 2 is not 1, so onTouchEvent stops panning during the pinch until the next touch
		// down.
		view.mode = 2;
		return true;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {

		view.scale *= scaleGestureDetector.getScaleFactor();
		// Example: scale 4.5 times a factor of 1.2 is 5.4, which is held at maxScale 5.
		view.scale = Math.max(view.minScale, Math.min(view.scale, view.maxScale));

		view.picNoteControl.setZoom(view.scale);

		view.invalidate();

		return true;
	}
}
