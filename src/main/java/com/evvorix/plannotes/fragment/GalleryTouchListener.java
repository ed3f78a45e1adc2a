package com.evvorix.plannotes.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.evvorix.plannotes.activity.GalleryListActivity;

final class GalleryTouchListener implements View.OnTouchListener {
	GalleryFragment galleryFragment;
	// Constructor
	GalleryTouchListener(GalleryFragment frag) {
		galleryFragment = frag;
	}
	@Override
	public final boolean onTouch(View gallery, MotionEvent event) {
		/* Hide the slide hint on the first touch. Subsequent touch events 
		 * fall through to the views */
		((GalleryListActivity)galleryFragment.getActivity()).
			hideSlideHint();
		/* Remove this Listener */
		gallery.setOnTouchListener(null);
		// Returning false leaves the first touch unconsumed, so the grid still scrolls or handles
		// the item click.
		return false;
	}
}
