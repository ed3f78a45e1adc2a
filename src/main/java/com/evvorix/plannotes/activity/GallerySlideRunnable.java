/*
 * Drives the slide hint step by step on the activity's handler, reposting itself only while
 * slideHintShown is true. Position moves out in steps of 5, reverses past -70, then climbs back to
 * 0, where the hint ends and its preference flag is saved as false.
 */
package com.evvorix.plannotes.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.slidingmenu.lib.SlidingMenu;

final class GallerySlideRunnable implements Runnable {
	final GalleryListActivity activity;

	GallerySlideRunnable(GalleryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.slideHintShown) {
			int delayMillis = 20;
			SlidingMenu menu = activity.getSlidingMenu();
			
			if (activity.slidingOut) {
				activity.position = activity.position - 5;
				
				// Starting from 0, fifteen 20 ms steps reach -75, which triggers the reversal
				// followed by a 500 ms pause.
				if (activity.position < -70) {
					activity.reverseSlideHint();
					
					//Pause briefly before the next step
					delayMillis = 500;					
				}
			} else {

				activity.position = activity.position + 5;
				
				//Stop slide hint when back at position 0
				if (activity.position >= 0) {
					activity.animateSlideHint(false);
					activity.endSlideHint();
					
					//Store values
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
					editor.putBoolean("KEY_APP_SLIDE_HINT", false);
					editor.commit();
				}
			}
	        menu.a(activity.position);
	        activity.handler.postDelayed(this, delayMillis);
		}
	}
}
