package com.evvorix.plannotes.fragment;

import android.view.View;

/* Sort Folders by Title vs Modified */
final class SortToggleClickListener implements View.OnClickListener {
	FolderListFragment folderFragment;
	// Constructor
	SortToggleClickListener(FolderListFragment frag) {
		folderFragment = frag;
	}
		  
	/**
	 * Each click flips the folder sort order and reloads the list.
	 */
	@Override
	public final void onClick(View v) {
		//toggle sort
		folderFragment.toggleSort();
	}
}
