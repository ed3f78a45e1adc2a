package com.evvorix.plannotes.model;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvorix.plannotes.app.AppUtils;

public class AngleMeasure extends Measure {
	// the screen points last drawn, for hit tests
	private transient PointF[] shown;

	// the angle lies at the first point, between the arms to the second and third points
	public AngleMeasure(PointF first, PointF second, PointF third) {
		super();
		setType(2);
		firstPoint = first;
		secondPoint = second;
		thirdPoint = third;
	}

	// Parcelable interface implementation to allow "reconstructing" from
	// a parcel as well as transferring to a parcel

	public static final Parcelable.Creator<AngleMeasure> CREATOR = new AngleMeasureCreator();

	public AngleMeasure(Parcel in) {
		super(in);
	}

	@Override
	public boolean containsPoint(PointF p) {
		// False until the shape is first drawn; a hit on either arm counts.
		return shown != null && (isOnSegment(shown[0], shown[1], p) || isOnSegment(shown[0], shown[2], p));
	}

	@Override
	public boolean isNear(PointF p) {
		if (containsPoint(p)) {
			return true;
		}
		// Near when within distance of any of the three drawn points.
		for (int i = 0; shown != null && i < shown.length; i++) {
			if (AppUtils.isWithinDistance(shown[i].x, shown[i].y, p.x, p.y)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void drawInBounds(Canvas canvas, RectF bounds) {
		// A preview shape: vertex at top-left, with arms to bottom-right and top-right.
		drawShape(canvas, new PointF(bounds.left, bounds.top), new PointF(bounds.right, bounds.bottom), new PointF(bounds.right, bounds.top));
	}

	@Override
	public void drawShape(Canvas canvas, PointF p1, PointF p2, PointF p3) {
		// Kept for the hit tests, which use screen points rather than the stored ones.
		shown = new PointF[] { p1, p2, p3 };
		drawArm(canvas, p1, p2);
		drawArm(canvas, p1, p3);
		// the label, or else the angle in degrees, at the vertex
		double angle = Math.abs(AppUtils.angleBetween(secondPoint, firstPoint) - AppUtils.angleBetween(thirdPoint, firstPoint));
		String text = label != null && label.length() > 0 ? label : Math.round(angle > 180 ? 360 - angle : angle) + "\u00b0";
		// Placed 20 pixels above the vertex.
		drawLabel(canvas, text, new PointF(p1.x, p1.y - 20), p1, p2, p3);
	}
}
