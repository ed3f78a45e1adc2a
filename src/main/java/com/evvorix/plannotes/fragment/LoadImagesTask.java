/*
 * Loads a gallery's contents in the background. doInBackground queries the picnotes of the
 * fragment's folder in the KEY_SORT order, keeps those whose image file exists, and builds a
 * two-line caption for each, writing into the fragment's imagePaths and captions. onPostExecute,
 * on the UI thread, wraps both lists in a GalleryAdapter for the grid and hides the progress bar.
 */
package com.evvorix.plannotes.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.GalleryAdapter;
import com.evvorix.plannotes.app.PlanNotesApp;

import java.io.File;
import java.util.ArrayList;

final class LoadImagesTask extends AsyncTask<Object, Object, Object> {
	
	final GalleryFragment galleryFragment;
	
  // Constructor
 LoadImagesTask(GalleryFragment frag) {
 	galleryFragment = frag;
  }
  @Override
  protected final Object doInBackground(Object... arg0) {
	    //Get Images in a Folder
	   
	    galleryFragment.imagePaths = new ArrayList<String>();
	    galleryFragment.captions = new ArrayList<String>();
	    
	    String Root = PlanNotesApp.getRootPath();
	    Cursor cPN;
	    galleryFragment.database.open();
	    
	    if (galleryFragment.folderId == null) {
	    	cPN = galleryFragment.database.queryPicnotes();
	    } else {
	    	String folderSort = galleryFragment.getStringArgument("KEY_SORT");
	    	cPN = galleryFragment.database.queryPicnotesInFolderOrdered(galleryFragment.folderId, folderSort);
	    }
	    
	    for (cPN.moveToFirst(); !cPN.isAfterLast(); cPN.moveToNext()) {
	      String picNoteID = cPN.getString(cPN.getColumnIndex("picnote_id"));
	      // The image sits in a directory named by the id up to its first dot: "p1.png" maps to
	      // Root + "p1/images/p1.png", and an id with no dot uses the whole id, so "p1" gives Root
	      // + "p1/images/p1".
	      int index = picNoteID.indexOf(".");
	      if (index == -1) index = picNoteID.length();
	      String imgfolderPath = Root + picNoteID.substring(0, index) + "/images/";
	      File imgPath = new File(imgfolderPath+picNoteID);
	      //Image file may not be present
	      if (imgPath.exists()) {
	      	galleryFragment.imagePaths.add(imgPath.getPath());
		    String caption = cPN.getString(cPN.getColumnIndex("title"));
		    // Shorten titles longer than 30 characters
		    if (caption.length() > 30) caption = caption.substring(0,27)+"...";
		    String modDateCaption = AppUtils.formatDate(cPN.getLong(cPN.getColumnIndex("modified")), galleryFragment.dateFormat);
		    caption += "\n"+modDateCaption;
		    galleryFragment.captions.add(caption);
	      } else {
	    	  Log.i("GalleryFragment", "Img not found for:" + imgPath.getPath());
	      }
	    }
	   
	    //close everything
	    cPN.close();
	    galleryFragment.database.close();
	    
	    return true;
  }
  @Override
  protected final void onPostExecute(Object result) {
	 //Show Gallery
      
	 galleryFragment.galleryAdapter = new GalleryAdapter(galleryFragment.context, galleryFragment.imagePaths, galleryFragment.captions);
     galleryFragment.gridView.setAdapter(galleryFragment.galleryAdapter);
	 galleryFragment.progressBar.clearAnimation();
	 galleryFragment.progressBar.setVisibility(View.GONE);
     // Release the progress bar reference
     galleryFragment.progressBar = null;
   }
}
