/*
 * Base activity on ActionBarSherlock, extended by AboutActivity, whose onCreate only defers to the
 * superclass.
 */
package com.evvorix.plannotes.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

public class BaseActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
