package com.evvorix.plannotes.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.evvorix.plannotes.R;

/**
 * LoadActivity is the loading screen for the app.
 *
 */
public class LoadActivity extends Activity {

	private Handler handler = new Handler();

	/**
	 * Shows the loading screen;  a handler delays the launch process 
	 * allowing the loading screen to appear.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
	}
	
    @Override
    public void onResume() {
        super.onResume();
		// Posting with a 1 ms delay from onResume lets the loading layout draw before
		// LoadGalleryTask runs; it is posted again on every resume.
		handler.postDelayed(new LoadGalleryTask(this), 1);
    }
}
