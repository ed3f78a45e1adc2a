package com.evvorix.plannotes.model;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvorix.plannotes.app.AppUtils;

public class LineMeasure extends Measure {

	public LineMeasure(PointF first, PointF second) {
		super();
		setType(1);
		firstPoint = first;
		secondPoint = second;
		// a line has no third point; kept at the origin for storage and parcels
		thirdPoint = new PointF();
	}

	// Parcelable interface implementation to allow "reconstructing" from
	// a parcel as well as transferring to a parcel

	public static final Parcelable.Creator<LineMeasure> CREATOR = new LineMeasureCreator();

	public LineMeasure(Parcel in) {
		super(in);
	}

	// hit tests use the screen line last drawn (bounds run from the start to the end point)
	@Override
	public boolean containsPoint(PointF p) {
		// bounds is not sorted: left/top is the start and right/bottom the end, so sorting it
		// would lose the direction.
		return bounds != null && isOnSegment(new PointF(bounds.left, bounds.top), new PointF(bounds.right, bounds.bottom), p);
	}

	@Override
	public boolean isNear(PointF p) {
		return bounds != null && (containsPoint(p) || AppUtils.isWithinDistance(bounds.left, bounds.top, p.x, p.y)
				|| AppUtils.isWithinDistance(bounds.right, bounds.bottom, p.x, p.y));
	}

	@Override
	public void drawInBounds(Canvas canvas, RectF bounds) {
		// Kept for the hit tests, which stay false until the line has been drawn.
		this.bounds = bounds;
		PointF start = new PointF(bounds.left, bounds.top);
		PointF end = new PointF(bounds.right, bounds.bottom);
		drawArm(canvas, start, end);
		// Drawn once from each end, so both ends are treated alike.
		drawArm(canvas, end, start);
		// Sits 10 pixels above the midpoint, so (0,0) to (100,40) puts the label at (50,10).
		drawLabel(canvas, label, new PointF((start.x + end.x) / 2, (start.y + end.y) / 2 - 10), start, end);
	}

	@Override
	public void drawShape(Canvas canvas, PointF p1, PointF p2, PointF p3) {
		// Only the first two points are used.
		drawInBounds(canvas, new RectF(p1.x, p1.y, p2.x, p2.y));
	}
}
