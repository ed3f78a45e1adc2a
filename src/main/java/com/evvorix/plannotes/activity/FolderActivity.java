/*
 * Shows a folder list screen whose layout and options menu come from resources; no list data is
 * set here.
 */
package com.evvorix.plannotes.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evvorix.plannotes.R;

public class FolderActivity extends SherlockListActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.folders_list);

		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.folders, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The home and add-folder items fall through to the same break and are reported as handled
		// without further action; other items go to the superclass.
		boolean result = true;
		switch(item.getItemId()){
		case  android.R.id.home:
		case R.id.menu_add_folder:
		
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
		
	}
	
}
