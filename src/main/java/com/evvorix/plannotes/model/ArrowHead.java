/*
 * Holds one closed triangle path, with its tip just above the origin and a 20-unit base 20 units
 * below, and draws it rotated by angle degrees about a given point.
 */
package com.evvorix.plannotes.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public final class ArrowHead {
	private Path path;

	public ArrowHead() {
		path = new Path();
		path.moveTo(0, -2);
		path.lineTo(-10, 20);
		path.lineTo(10, 20);
		path.close();
	}

	public final void draw(Canvas canvas, float x, float y, float angle,
			Paint paint) {
		canvas.translate(x, y);
		canvas.rotate(angle);
		canvas.drawPath(path, paint);
		// The rotation and translation are undone in reverse order so that later drawing on the
		// canvas is unaffected.
		canvas.rotate(-angle);
		canvas.translate(-x, -y);
	}
}
