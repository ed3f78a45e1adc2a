/*
 * Opens the tapped picture in PlanNoteActivity, passing the gallery's folder id, the image path
 * and an open type of 2 under resource-string keys, then finishes the gallery's activity.
 */
package com.evvorix.plannotes.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.activity.PlanNoteActivity;

final class GalleryItemClickListener implements
AdapterView.OnItemClickListener {
	
	GalleryFragment galleryFragment;
	
	// Constructor
	GalleryItemClickListener(GalleryFragment frag) {
		galleryFragment = frag;
	}
	
@Override
public final void onItemClick(AdapterView<?> parent, View v,
	      int position, long id) {
		//get the image path at this position
	  String path = galleryFragment.imagePaths.get(position);
	  
	  Intent i = new Intent(galleryFragment.getActivity().getApplicationContext(), PlanNoteActivity.class);
	  i.putExtra(galleryFragment.getString(R.string.key_folder_id), galleryFragment.folderId);
	  i.putExtra(galleryFragment.getString(R.string.key_filepath), path);
	  i.putExtra(galleryFragment.getString(R.string.key_open_type), 2);
	  i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
	  galleryFragment.startActivityForResult(i, 1);
	  // Close the parent activity
	  galleryFragment.getActivity().finish();
	}
}
