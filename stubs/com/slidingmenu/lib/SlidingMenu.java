/*
 * Stand-in for SlidingMenu (com.slidingmenu.lib, jfeinstein10), not served by Maven Central: a small working
 * replacement. The menu view lies behind, the content above it; opening the menu moves the content right.
 * Only the members PlanNotes calls (a() = showContent, a(int) = scroll the content to x, by their short names).
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** Transforms the canvas of the menu as it opens (percentOpen 0..1). */
	public interface CanvasTransformer {
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	private View behind;
	private View above;
	private CanvasTransformer transformer;
	private Drawable shadow;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private int touchMode = TOUCHMODE_MARGIN;
	private float downX, downY, startX;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View v) {
		if (behind != null) removeView(behind);
		behind = v;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = behindOffset;
		addView(v, 0, lp);
		behind.setVisibility(INVISIBLE);
	}

	public void setContent(View v) {
		if (above != null) removeView(above);
		above = v;
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (behind != null) {
			((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
			behind.requestLayout();
		}
	}

	public void setFadeDegree(float f) {
		fadeDegree = f;
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		transformer = t;
	}

	public boolean isMenuShowing() {
		return above != null && above.getTranslationX() > 0;
	}

	public void showMenu() {
		// Jumps open at once; the library's showMenu() scrolls there with an animation.
		a(-(getWidth() - behindOffset));
	}

	/** showContent */
	public void a() {
		a(0);
	}

	/** Scrolls the content to x (negative x uncovers the menu on the left). */
	public void a(int x) {
		if (above == null) return;
		above.setTranslationX(-x);
		if (behind != null) behind.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	public void toggle() {
		if (isMenuShowing()) a(); else showMenu();
	}

	private float percentOpen() {
		int w = getWidth() - behindOffset;
		return w <= 0 ? 0 : Math.min(1f, above.getTranslationX() / w);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child != behind || above == null) {
			boolean r = super.drawChild(canvas, child, drawingTime);
			if (child == above && shadow != null && above.getTranslationX() > 0) {
				int left = (int) above.getTranslationX();
				shadow.setBounds(left - shadowWidth, 0, left, getHeight());
				shadow.draw(canvas);
			}
			return r;
		}
		float open = percentOpen();
		canvas.save();
		if (transformer != null) transformer.transformCanvas(canvas, open);
		boolean r = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		canvas.drawARGB((int) (fadeDegree * (1 - open) * 255), 0, 0, 0);
		return r;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (above == null) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startX = above.getTranslationX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			boolean inZone = touchMode == TOUCHMODE_FULLSCREEN || isMenuShowing() || downX < shadowWidth * 2;
			dragging = inZone && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - downY);
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) return false;
		int w = getWidth() - behindOffset;
		float x = Math.max(0, Math.min(w, startX + ev.getX() - downX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			a((int) -x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Settles by distance only, past half the width; the library also weighs fling speed.
			if (x > w / 2) showMenu(); else a();
			break;
		}
		return true;
	}
}
