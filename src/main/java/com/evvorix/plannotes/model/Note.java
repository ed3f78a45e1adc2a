/*
 * Base for placed notes: it holds text, a timestamp and icons, computes a padded touch rectangle
 * around a screen location, and draws the note as an icon or a framed label, while subclasses
 * supply the value through setValue and getValue. An icon must be set with setIcon or ensureIcon
 * before updateBounds or drawIcon runs, and updateBounds must run before hitTest, which reads its
 * rectangle. A hit marks the note pressed, which switches both draw methods to their pressed look
 * until clearPressed. The Parcel constructor reads fields in the order writeToParcel writes them,
 * and subclasses append their own value after both.
 */
package com.evvorix.plannotes.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public abstract class Note implements Parcelable {
	// note data
	private int type;
	private String text;
	private long timestamp;
	private String dateText;

	// rendering data
	private Bitmap icon;
	private Bitmap selectedIcon;
	private boolean pressed;
	private int iconWidth;
	private int iconHeight;
	private float offsetX;
	private float offsetY;

	// drawing parameters
	private final transient int maxWidth = 100;
	/**
	 * Added on every side of the touch rectangle, so a tap up to 5 pixels outside still hits.
	 */
	private final transient int padding = 5;
	/**
	 * Outset of the black frame drawn behind a pressed label; borderWidth is the outset of the
	 * blue frame when the label is not pressed.
	 */
	private final transient int shadowOffset = 7;
	private final transient int borderWidth = 6;
	private final transient int cornerRadius = 5;
	private final transient int marginInset = 5;

	// touch handling
	private RectF bounds;

	// index of the note, -1 until assigned
	private int index = -1;

	// Methods to be implemented in child

	public abstract void setValue(Object data);

	public abstract Object getValue();

	// constructor

	public Note() {
	}

	public Note(final Parcel in) {
		text = in.readString();
		type = in.readInt();
		index = in.readInt();
		timestamp = in.readLong();
		dateText = in.readString();
		icon = in.readParcelable(Bitmap.class.getClassLoader());
		selectedIcon = in.readParcelable(Bitmap.class.getClassLoader());
		pressed = in.readByte() == 1;
		iconWidth = in.readInt();
		iconHeight = in.readInt();
		bounds = in.readParcelable(RectF.class.getClassLoader());
		offsetX = in.readFloat();
		offsetY = in.readFloat();
	}

	// properties

	public final int getType() {
		return this.type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String getText() {
		return text;
	}

	public final void setText(final String val) {
		this.text = val;
	}

	public final void setTimestamp(long val) {
		this.timestamp = val;
	}

	public final long getTimestamp() {
		return this.timestamp;
	}

	public final void setDateText(final String val) {
		this.dateText = val;
	}

	public final String getDateText() {
		return this.dateText;
	}

	public final void setOffsetX(float val) {
		offsetX = val;
	}

	public final float getOffsetX() {
		return offsetX;
	}

	public final void setOffsetY(float val) {
		offsetY = val;
	}

	public final float getOffsetY() {
		return offsetY;
	}

	// clear pressed
	public final void clearPressed() {
		pressed = false;
	}

	// set normal image
	public final void setIcon(final Bitmap val) {
		icon = val;
		// A null val fails here on getWidth, so this cannot clear the icon; ensureIcon is the
		// fallback for a missing one.
		iconWidth = val.getWidth();
		iconHeight = val.getHeight();
	}

	// set selected image
	public final void setSelectedIcon(final Bitmap val) {
		selectedIcon = val;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int i) {
		index = i;
	}

	// methods

	// ensure the note has an icon
	public final void ensureIcon() {
		if (icon == null) {
			// A 10 by 10 placeholder keeps updateBounds and drawIcon from dereferencing a null
			// icon; selectedIcon gets no such fallback.
			icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ALPHA_8);
		}
	}

	// check for the note being pressed or tapped; returns true if the point
	// lies inside the note, in which case the note is marked pressed
	public final boolean hitTest(float x, float y) {
		// bounds is null until updateBounds runs. A miss leaves pressed unchanged, so only
		// clearPressed resets it.
		if (bounds.contains(x, y)) {
			pressed = true;
			return true;
		}
		return false;
	}

	// update the drawing bounds
	public final void updateBounds(final int mode, PointF location) {
		// Integer division centers the icon: location (100, 50) with a 25 by 30 icon gives left 88
		// and top 35.
		float left = location.x - (icon.getWidth() / 2);
		float top = location.y - (icon.getHeight() / 2);
		float right = left;
		float bottom = top;

		// Mode 0 leaves a zero-size rectangle at the icon's top-left, mode 1 covers the icon, and
		// mode 2 is maxWidth wide for a label; any other mode acts like 0. Mode 1 with the icon
		// above gives 88,35 to 113,65, which becomes 83,30 to 118,70 after padding.
		switch (mode) {
		case 0:
			right = left;
			bottom = top;
			break;
		case 1:
			right = left + icon.getWidth();
			bottom = top + icon.getHeight();
			break;
		case 2:
			right = left + maxWidth;
			bottom = top + icon.getHeight();
			break;
		}

		// add outside padding
		bounds = new RectF(left - padding, top - padding, right + padding,
				bottom + padding);
	}

	// draw with no text
	public final void drawIcon(final Canvas canvas, PointF location) {
		float left = location.x - icon.getWidth() / 2;
		float top = location.y - icon.getHeight() / 2;

		if (pressed) {
			canvas.drawBitmap(selectedIcon, left, top, null);
		} else {
			canvas.drawBitmap(icon, left, top, null);
		}
	}

	// draw with text
	public final void drawLabel(final Canvas canvas, PointF location) {
		String text = this.text;

		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(20);
		textPaint.setAntiAlias(true);
		StaticLayout textLayout = null;

		// Text longer than 30 characters is cut to its first 25 plus "...", 28 characters in all;
		// text of 30 or fewer characters passes unchanged.
		if (text.length() > 30) {
			text = text.substring(0, 25) + "...";
		}

		// Wraps the text to maxWidth pixels, centered, with line spacing 1.0 plus 0.5 extra; the
		// layout height sets the box height.
		textLayout = new StaticLayout(text, textPaint, maxWidth,
				Layout.Alignment.ALIGN_CENTER, 1.0f, .5f, true);

		final int textHeight = textLayout.getHeight();

		final float y = location.y - textHeight / 2;
		float x = location.x - maxWidth / 2;

		// Drawing then works in box-local coordinates with the text's top-left at the origin; the
		// matching reverse translate comes at the end.
		canvas.translate(x, y);

		// draw text background
		RectF back = new RectF(-marginInset, -marginInset, maxWidth
				+ marginInset, textHeight + marginInset);
		// Each frame is drawn first and the fill over it, so only a ring of the frame shows: black
		// and 2 pixels wide when pressed, blue and 1 pixel wide otherwise.
		if (pressed) {
			Paint blue = new Paint();
			blue.setARGB(255, 51, 181, 229);
			Paint black = new Paint();
			black.setColor(Color.BLACK);
			RectF border = new RectF(-shadowOffset, -shadowOffset, maxWidth
					+ shadowOffset, textHeight + shadowOffset);
			canvas.drawRoundRect(border, cornerRadius, cornerRadius, black);
			canvas.drawRoundRect(back, cornerRadius, cornerRadius, blue);
		} else {
			Paint blue = new Paint();
			blue.setARGB(255, 51, 181, 229);
			Paint white = new Paint();
			white.setColor(Color.WHITE);
			RectF border = new RectF(-borderWidth, -borderWidth, maxWidth
					+ borderWidth, textHeight + borderWidth);
			canvas.drawRoundRect(border, cornerRadius, cornerRadius, blue);
			canvas.drawRoundRect(back, cornerRadius, cornerRadius, white);
		}

		// draw text
		textLayout.draw(canvas);
		canvas.translate(0 - x, 0 - y);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeInt(type);
		dest.writeInt(index);
		dest.writeLong(timestamp);
		dest.writeString(dateText);
		dest.writeParcelable(icon, flags);
		dest.writeParcelable(selectedIcon, flags);
		dest.writeByte((byte) (pressed ? 1 : 0));
		dest.writeInt(iconWidth);
		dest.writeInt(iconHeight);
		dest.writeParcelable(bounds, flags);
		dest.writeFloat(offsetX);
		dest.writeFloat(offsetY);
	}
}
