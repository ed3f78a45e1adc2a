/*
 * Declares the hit tests (containment and nearness) and two drawing calls, one into given bounds
 * and one from three points, that a measure shape supports.
 */
package com.evvorix.plannotes.model;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

public interface Measurable {
	public abstract boolean containsPoint(PointF p);
	public abstract boolean isNear(PointF p);
	public abstract void drawInBounds(Canvas canvas, RectF bounds);
	public abstract void drawShape(Canvas canvas, PointF p1, PointF p2, PointF p3);
}
