/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (com.slidingmenu.lib.app), not served by Maven Central:
 * an ActionBarSherlock SherlockFragmentActivity whose content view is set above a SlidingMenu and whose
 * behind view is the menu. b() toggles the menu (its short name).
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int id) {
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		slidingMenu.setContent(v);
		super.setContentView(slidingMenu, params);
	}

	/**
	 * Skipping this in onCreate goes unchecked in this stub, unlike SlidingMenu, which throws
	 * IllegalStateException.
	 */
	public void setBehindContentView(View v) {
		slidingMenu.setMenu(v);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** toggle */
	public void b() {
		slidingMenu.toggle();
	}
}
