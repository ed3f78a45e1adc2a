/*
 * Reacts to the end of a slide hint animation on the gallery screen. Depending on the flag fixed
 * at construction, it either hands on to the activity's postSlideHint or hides the hint image
 * view.
 */
package com.evvorix.plannotes.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class GalleryAnimationListener implements Animation.AnimationListener {
	final GalleryListActivity activity;

	private final boolean openOnEnd;

	private final ImageView hintView;

	GalleryAnimationListener(GalleryListActivity activity, boolean openOnEnd, ImageView hintView) {
		this.activity = activity;
		this.openOnEnd = openOnEnd;
		this.hintView = hintView;
	}

	/**
	 * Only the end event matters; start and repeat events are ignored.
	 */
	@Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public final void onAnimationEnd(Animation animation) {
    	if (openOnEnd) {
        	activity.postSlideHint();
        } else {
        	hintView.setVisibility(View.GONE);
        }
    }
}
