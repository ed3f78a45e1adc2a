/*
 * Shows the bundled help.html in a WebView. On Up or Back it relaunches GalleryListActivity with
 * the folder extra it was started with, unless the Key_Return extra is 1, and then finishes.
 */
package com.evvorix.plannotes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;
import com.evvorix.plannotes.R;

/**
 * Activity that provides app help through web view.
 *
 */
public class HelpActivity extends BaseActivity {

	private String tag = "HelpActivity";
    
	// lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// customize action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.help_title));

        setContentView(R.layout.help);
        WebView webView = (WebView) findViewById(R.id.help);
        webView.loadUrl("file:///android_asset/help.html");
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				returnToGallery();
				break;
			default:
			    return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		returnToGallery();
	}
	
	private void returnToGallery() {
		// save folderId and pass back to GalleryListActivity
        Intent intent = getIntent();
		String folderId = intent.getStringExtra(getString(R.string.key_folder_id));

		// When Key_Return is 1 no gallery is launched, but this activity still finishes.
		if (intent.getIntExtra("Key_Return", 0) != 1) {
			Intent i = new Intent(getApplicationContext(), GalleryListActivity.class);
			// Without a folder extra, the gallery falls back to the stored last folder.
			if (folderId != null) {
				i.putExtra(getString(R.string.key_folder_id), folderId);
	    	}
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i, 1);
		}

        finish();
	}
	
}
