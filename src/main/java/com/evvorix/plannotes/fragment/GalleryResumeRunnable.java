/*
 * Runs one second after GalleryFragment resumes; the null check covers the fragment having lost
 * its activity by then, in which case nothing is animated.
 */
package com.evvorix.plannotes.fragment;

import com.evvorix.plannotes.activity.GalleryListActivity;

final class GalleryResumeRunnable implements Runnable {
	GalleryFragment galleryFragment;
	
	// Constructor
	GalleryResumeRunnable(GalleryFragment frag) {
		galleryFragment = frag;
	}
	
	@Override
	public final void run() {
		GalleryListActivity activity = ((GalleryListActivity) galleryFragment.getActivity());
		if (activity!=null) {
			
			/* Animate the slide hint */
			activity.animateSlideHint(true);	
			
		}
	}
}
