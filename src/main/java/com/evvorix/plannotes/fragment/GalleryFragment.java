/*
 * Shows one folder's picnotes as an image grid with captions. newInstance stores the folder id and
 * sort order as arguments. onCreateView reads them, the date format preference and the grid and
 * progress views, then starts LoadImagesTask, which fills imagePaths and captions off the UI
 * thread and sets the adapter. GalleryItemClickListener later indexes imagePaths by grid position,
 * and onResume schedules the slide-hint animation one second after each resume.
 */
package com.evvorix.plannotes.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.GalleryAdapter;
import com.evvorix.plannotes.app.NoteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class GalleryFragment extends SherlockFragment {
	
	GridView gridView;
    GalleryAdapter galleryAdapter;
    /**
     * imagePaths and captions are parallel lists with one entry per grid cell; LoadImagesTask
     * replaces both.
     */
    List<String> imagePaths;
    List<String> captions; 
    ProgressBar progressBar;
	
    Context context;
    private final String TAG = "GalleryFragment";
    String folderId;
    private final int MAX_TITLE_LENGTH = 30;
    String dateFormat;
    
    NoteDatabase database;
    
	public GalleryFragment() {
		imagePaths = new ArrayList<String>();
		captions = new ArrayList<String>();
    }
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		
		database = new NoteDatabase(context);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			View v = inflater.inflate(R.layout.gallery, container, false);
		
			/* Set Gallery Listener to dismiss the slide hint on the first Touch */
			final GridView gallery = ((GridView) v.findViewById(R.id.gridview));
			gallery.setOnTouchListener(new GalleryTouchListener(this));
			/* Create the Gallery Grid */
			dateFormat = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("date_format", getString(R.string.default_date_format));
			database = new NoteDatabase(getActivity().getApplicationContext());
			gridView = ((GridView) v.findViewById(R.id.gridview));
			/* Create the Picnotes Gallery View */
			folderId = getStringArgument("KEY_FOLDER_ID");
			// Load Gallery		
			progressBar = (ProgressBar) v.findViewById(R.id.loading);
			// Started only after dateFormat and folderId are assigned, since the background work
			// reads both.
			new LoadImagesTask(this).execute();
		
			//click event
			gridView.setOnItemClickListener(new GalleryItemClickListener(this));
			
		return v;
	}
		
	@Override
	public final void onResume() {
		super.onResume();
		/* Animate the slide hint after a second */
		final GalleryResumeRunnable r = new GalleryResumeRunnable(this);
		// Posted on the handler created with this fragment; GalleryResumeRunnable skips the
		// animation if the fragment has no activity by then.
		handler.postDelayed(r, 1000);
	}
		
	private Handler handler = new Handler();
		
	public static GalleryFragment newInstance(String folderId, String sortOrder) {
		GalleryFragment f = new GalleryFragment();
		/* Passing the essential info to populate the fragment */
		Bundle args = new Bundle();
		args.putString("KEY_FOLDER_ID", folderId);
		args.putString("KEY_SORT", sortOrder);
		f.setArguments(args);	
		return f;
	}
	
	/**
	 * A missing arguments bundle and a missing key both give "": a fragment built with the bare
	 * constructor has no arguments, so getArguments() returns null and the resulting exception is
	 * caught.
	 */
	final String getStringArgument(String key) {
		// Returns the string argument for the key, or an empty string
		String value = "";
		try {
			value = getArguments().getString(key);
			if (value == null) value = "";
			} catch (Exception e) { value = ""; }
		
		return value;
	}
	
}
