package com.evvorix.plannotes.model;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvorix.plannotes.app.AppUtils;

/**
 * Base for line and angle measures. Paints are transient and are rebuilt by both constructors,
 * because they are never parceled.
 */
public abstract class Measure implements Parcelable, Measurable {
	// set of paints to draw the measures
	protected transient Paint linePaint;
	protected transient Paint hintPaint;
	protected transient Paint labelPaint;
	protected transient Paint selectedLabelPaint;

	// properties
	protected int touchedEnd = 0;
	/**
	 * Stays -1 until setId is called; it is also carried through parcels.
	 */
	private int id = -1;
	private int type;
	protected String label;
	protected RectF bounds;
	protected boolean highlighted;
	protected boolean selected;
	protected PointF firstPoint;
	protected PointF secondPoint;
	/**
	 * writeToParcel reads x and y of all three points, so each must be set before parceling, even
	 * for a type 1 measure.
	 */
	protected PointF thirdPoint;
	protected String comment;
	private final transient ArrowHead arrowHead = new ArrowHead();

	// constructor
	public Measure() {
		initPaints();
	}

	@SuppressLint("NewApi")
	public Measure(Parcel in) {
		// Fields must be read in exactly the order writeToParcel writes them, or every later value
		// is misread.
		this.type = in.readInt();
		this.bounds = in.readParcelable(RectF.class.getClassLoader());
		this.id = in.readInt();
		this.selected = in.readByte() == 1;
		this.highlighted = in.readByte() == 1;
		this.touchedEnd = in.readInt();
		this.firstPoint = new PointF(in.readFloat(), in.readFloat());
		this.secondPoint = new PointF(in.readFloat(), in.readFloat());
		this.thirdPoint = new PointF(in.readFloat(), in.readFloat());
		this.label = in.readString();
		this.comment = in.readString();
		initPaints();
	}

	private void initPaints() {
		// set up the paint to draw with
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3);
		linePaint.setColor(Color.rgb(59, 170, 230));
		linePaint.setAntiAlias(true);

		hintPaint = new Paint();
		hintPaint.setStyle(Paint.Style.STROKE);
		hintPaint.setStrokeWidth(3);
		hintPaint.setAntiAlias(true);
		hintPaint.setColor(Color.rgb(193, 86, 76));
		hintPaint.setTextSize(18);

		labelPaint = new Paint();
		labelPaint.setColor(Color.rgb(59, 170, 230));
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(25);
		labelPaint.setTextAlign(Paint.Align.CENTER);

		selectedLabelPaint = new Paint();
		selectedLabelPaint.setColor(Color.rgb(193, 86, 76));
		selectedLabelPaint.setAntiAlias(true);
		selectedLabelPaint.setTextSize(25);
		selectedLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	// properties

	// get the database row id of this measure
	public final int getId() {
		return this.id;
	}

	// set the database row id of this measure
	public final void setId(int id) {
		this.id = id;
	}

	// get the type of this measure (1 line, 2 angle)
	public final int getType() {
		return this.type;
	}

	// set the type of this measure (1 line, 2 angle)
	public final void setType(int type) {
		this.type = type;
	}

	// set whether this measure is selected
	public final void setSelected(boolean val) {
		this.selected = val;
	}

	public final void setFirstPoint(PointF p) {
		firstPoint = p;
	}

	public final PointF getFirstPoint() {
		return firstPoint;
	}

	public final int getFirstX() {
		return (int) firstPoint.x;
	}

	public final int getFirstY() {
		return (int) firstPoint.y;
	}
	
	public final void setSecondPoint(PointF p) {
		secondPoint = p;
	}

	public final PointF getSecondPoint() {
		return secondPoint;
	}

	public final int getSecondX() {
		return (int) secondPoint.x;
	}

	public final int getSecondY() {
		return (int) secondPoint.y;
	}
	
	public final void setThirdPoint(PointF p) {
		thirdPoint = p;
	}

	public final PointF getThirdPoint() {
		return thirdPoint;
	}

	public final int getThirdX() {
		return (int) thirdPoint.x;
	}

	public final int getThirdY() {
		return (int) thirdPoint.y;
	}

	public final boolean isHighlighted() {
		return this.highlighted;
	}

	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public final int getTouchedEnd() {
		return this.touchedEnd;
	}

	public final void setTouchedEnd(int touchedEnd) {
		this.touchedEnd = touchedEnd;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return this.label;
	}

	public final int getLineColor() {
		return linePaint.getColor();
	}

	public final void setLineColor(int color) {
		linePaint.setColor(color);
	}

	// select this measure at the touched content point: picks the end point a long press
	// reshapes (touchedEnd 1, 2 or 3) and highlights the measure when one is near
	public final void setTouchPoint(PointF p) {
		// The measure is selected even when no end is near; it is highlighted only when one is.
		selected = true;
		touchedEnd = 0;
		// Ends are checked first, second, third, so the first match wins when ends overlap. The
		// third end counts only for type 2.
		if (AppUtils.isWithinDistance(firstPoint.x, firstPoint.y, p.x, p.y)) {
			touchedEnd = 1;
		} else if (AppUtils.isWithinDistance(secondPoint.x, secondPoint.y, p.x, p.y)) {
			touchedEnd = 2;
		} else if (type == 2 && AppUtils.isWithinDistance(thirdPoint.x, thirdPoint.y, p.x, p.y)) {
			touchedEnd = 3;
		}
		highlighted = touchedEnd != 0;
	}

	// whether screen point p lies on the band of touch tolerance along the screen segment a-b
	protected static boolean isOnSegment(PointF a, PointF b, PointF p) {
		float length = PointF.length(b.x - a.x, b.y - a.y);
		// A zero-length segment would divide by zero below, so it never matches.
		if (length == 0) {
			return false;
		}
		// (nx, ny) is the unit normal scaled to 15 px. For a=(0,0) and b=(100,0), nx=0 and ny=15.
		int nx = Math.round((a.y - b.y) / length * 15);
		int ny = Math.round((b.x - a.x) / length * 15);
		// Corners go round the band in order, as the hit tester needs. In the example they are
		// (0,15), (100,15), (100,-15), (0,-15).
		int[] xs = { (int) a.x + nx, (int) b.x + nx, (int) b.x - nx, (int) a.x - nx };
		int[] ys = { (int) a.y + ny, (int) b.y + ny, (int) b.y - ny, (int) a.y - ny };
		return new PolygonHitTester(xs, ys).contains((int) p.x, (int) p.y);
	}

	// draw an arm from a to b with an arrow head at b
	protected final void drawArm(Canvas canvas, PointF a, PointF b) {
		canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
		// ArrowHead's path points up at angle 0, so 90 is added to the value from AppUtils.
		// Canvas.rotate takes that sum as degrees.
		arrowHead.draw(canvas, b.x, b.y, (float) AppUtils.angleBetween(b, a) + 90, linePaint);
	}

	// draw the text at p, and a hint round the screen end point (of ends) that a long press reshapes
	protected final void drawLabel(Canvas canvas, String text, PointF p, PointF... ends) {
		if (text != null) {
			canvas.drawText(text, p.x, p.y, selected ? selectedLabelPaint : labelPaint);
		}
		// touchedEnd is 1-based into ends. With 0, or a value past the ends passed, no hint circle
		// is drawn.
		if (highlighted && touchedEnd > 0 && touchedEnd <= ends.length) {
			canvas.drawCircle(ends[touchedEnd - 1].x, ends[touchedEnd - 1].y, 15, hintPaint);
		}
	}

	//
	// Parcelable interface
	//

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is mirrored by Measure(Parcel). Change both together.
		dest.writeInt(type);
		dest.writeParcelable(bounds, flags);
		dest.writeInt(id);
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeByte((byte) (highlighted ? 1 : 0));
		dest.writeInt(touchedEnd);
		dest.writeFloat(firstPoint.x);
		dest.writeFloat(firstPoint.y);
		dest.writeFloat(secondPoint.x);
		dest.writeFloat(secondPoint.y);
		dest.writeFloat(thirdPoint.x);
		dest.writeFloat(thirdPoint.y);
		dest.writeString(label);
		dest.writeString(comment);
	}
}
