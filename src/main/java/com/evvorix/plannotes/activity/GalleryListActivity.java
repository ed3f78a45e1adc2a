/*
 * Hosts the note gallery for one folder next to a sliding folder menu, and sends the user on to
 * settings, help, import, or a new note made from a picked or captured picture. onCreate picks the
 * folder and adds a tagged GalleryFragment for it. Later, showFolder swaps that fragment for
 * another folder or sort order. folderId, title and sortOrder are shared by the menu handlers and
 * kept across recreation. Most navigation starts another activity and finishes this one. Only a
 * back press sets the flag that makes onDestroy store the last folder, possibly start the cleanup
 * service, and end the process.
 */
package com.evvorix.plannotes.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.LicenseUtils;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.fragment.FolderListFragment;
import com.evvorix.plannotes.fragment.GalleryFragment;
import com.evvorix.plannotes.service.CleanService;
import com.evvorix.plannotes.view.DialogActionCallback;

import java.util.Date;

/**
 * GalleryListActivity is the main activity of the app.  It lists the notes 
 * of a folder and provides a sliding menu for selecting folders.
 *
 */
public class GalleryListActivity extends SlidingFragmentActivity implements DialogActionCallback {

	/**
	 * Opened and closed inside onCreate, and only when the gallery fragment has to be created;
	 * after a recreation it is never assigned, and onDestroy's catch-all around close absorbs
	 * that.
	 */
	private NoteDatabase database;
	/**
	 * These strings are passed straight through as sort clauses to GalleryFragment.newInstance and
	 * queryFolders.
	 */
	private final String defaultSortOrder = "modified desc";
	private final String titleSortOrder = "title asc";
	/**
	 * Used only for the fallback query that picks the first folder when no folder titled "Default
	 * Folder" exists.
	 */
	private final String folderSortOrder = "title asc";
	/**
	 * Only onBackPressed sets this. On every other route out, including recreation and starting
	 * another screen, onDestroy only closes the database.
	 */
	private boolean exitOnDestroy = false;
	/**
	 * Starts null. After a camera result, onActivityResult fills it from MediaStore if it is still
	 * null.
	 */
	private Uri cameraImageUri;
	/**
	 * An empty string means no folder is selected; the gallery, camera, import and settings
	 * handlers check for it before acting.
	 */
	private String folderId = "";
	private String sortOrder = defaultSortOrder;
	/**
	 * Holds what the action bar shows, never empty after setActionBarTitle, and is saved in
	 * onSaveInstanceState.
	 */
	private String title = "";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // check if previously saved values exists
    	if (savedInstanceState != null) {
    		folderId = savedInstanceState.getString("KEY_FOLDER_ID");
    		title = savedInstanceState.getString("KEY_TITLE");
    		// A missing KEY_TITLE yields null here, which setActionBarTitle turns into "No Title".
    		setActionBarTitle(title);
    		slideHintShown = savedInstanceState.getBoolean("KEY_SLIDE_HINT");
    	}

        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the fragment tagged
		// "GalleryListActivity", so this lookup finds it and the folder selection and database
		// work are skipped.
		if (fm.findFragmentByTag("GalleryListActivity") == null) {
		
	        // create db if it doesn't already exist
	        database = new NoteDatabase(getApplicationContext());
	        database.open();
	
	
			FragmentTransaction ft = fm.beginTransaction();
	
	        // set folder to use based on preferences
	        Intent i = getIntent();
	        // The folder is chosen in this order: the intent extra, then the stored
	        // last_folder_id, then a folder titled "Default Folder", then the first folder by
	        // title.
	        String id = i.getStringExtra(getString(R.string.key_folder_id));
	        String folderTitle;
	        if (id != null) {
	        	folderTitle = database.getFolderTitle(id);
	        	folderId = id;
	        } else {
		        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		        id = prefs.getString("last_folder_id", null);
		        
		        if (id != null) {
		        	folderTitle = database.getFolderTitle(id);
		        	folderId = id;
		        } else {
			        // open default
		        	Cursor folder = database.queryFoldersByTitle("Default Folder");
		        	// A managed cursor has its lifecycle tied to the activity, so it is not closed
		        	// explicitly here.
		        	startManagingCursor(folder);
		        	if (folder.getCount() <= 0){
		        		folder = database.queryFolders(folderSortOrder);
		        		startManagingCursor(folder);
		        	}
		        	// The code assumes at least one folder exists; with no rows the getString
		        	// calls below would fail.
		        	folder.moveToFirst();
			        folderTitle = folder.getString(folder.getColumnIndex("title"));
			        id = folder.getString(folder.getColumnIndex("folder_id"));
			        folderId = id;
		        }
	        }
	        
			setActionBarTitle(folderTitle);
	
			// Add the gallery fragment
			ft.add(R.id.content_frame, GalleryFragment.newInstance(id, sortOrder), "GalleryListActivity");
			ft.commit();
	
			database.close();
		}
        
		// initialize the side menu
        setBehindContentView(getLayoutInflater().inflate(R.layout.menu_frame, null));
        
        // The folder menu fragment is replaced on every creation, including recreation, unlike the
        // gallery fragment above.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.menu_frame, new FolderListFragment());
		ft.commit();
        
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setBehindCanvasTransformer(new GalleryCanvasTransformer(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // check if slide action bar hint should be shown
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, and onDestroy writes true again on exit; nothing in this class writes
        // false.
        boolean showHint = prefs.getBoolean("KEY_APP_SLIDE_HINT", true);
        
        // This can only raise slideHintShown; a false preference leaves the restored value as it
        // is.
        if (showHint) {
        	slideHintShown = true;
        }

		// Folder creation runs once per install, guarded by this preference; commit writes it
		// synchronously.
		final String DEFAULTS_INITIALIZED = getString(R.string.preference_key_initalized);
		boolean folders_initialized = prefs.getBoolean(DEFAULTS_INITIALIZED, false);
        if (!folders_initialized) {
        	PlanNotesApp.createFolders();

        	// Mark folders_initialized=true so this isn't called again
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(DEFAULTS_INITIALIZED, true);
			editor.commit();
        }
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.home, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every handled case breaks to return true; unknown ids go to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				if (slideHintShown) {
					hideSlideHint();
				}
				b();
				break;
			case R.id.menu_sort:
				// Toggles between the two orders, for example "modified desc" becomes "title asc"
				// and back, then rebuilds the gallery with the new order.
				if (sortOrder.equals(titleSortOrder)) {
					sortOrder = defaultSortOrder;
				} else {
					sortOrder = titleSortOrder;
				}
				showFolder(folderId);
				break;
			case R.id.menu_settings:
				Intent intentSettings = new Intent(getApplicationContext(), SettingsPreferenceActivity.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Settings gets the folder extra only when one is selected, while help always gets
				// it, even when it is empty.
				if (!folderId.equals("")) {
					intentSettings.putExtra(getString(R.string.key_folder_id), folderId);
				}
				startActivityForResult(intentSettings, 1);
				// The activity finishes right after launching, so the other screen replaces it;
				// HelpActivity comes back by launching a fresh GalleryListActivity with the folder
				// extra.
				finish();
				break;
			case R.id.menu_help:
				Intent intentHelp = new Intent(getApplicationContext(), HelpActivity.class);
				intentHelp.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intentHelp.putExtra(getString(R.string.key_folder_id), folderId);
				startActivityForResult(intentHelp, 1);
				finish();
				break;
			case R.id.menu_gallery:
				if (slideHintShown) {
					hideSlideHint();
				}
				
				// cannot add if no folder is selected yet
				if (folderId == null || folderId.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.select_folder, Toast.LENGTH_SHORT).show();
					break;
				}
				
				// Request code 1 routes the picked image through the gallery branch of
				// onActivityResult.
				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT); 
				galleryIntent.setType("image/*");
				startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 1);
				break;
			case R.id.menu_camera:
				if (slideHintShown) {
					hideSlideHint();
				}

				// cannot add if no folder is selected yet
				if (folderId == null || folderId.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.select_folder, Toast.LENGTH_SHORT).show();
					break;
				}
				
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				// Request code 2 selects the camera branch of onActivityResult.
				startActivityForResult(cameraIntent, 2);
				break;
			case R.id.menu_import:
				// Import needs both a selected folder and a license. With no folder selected,
				// nothing happens and no message is shown.
				if (!folderId.equals("")) {
					boolean isLicensed = LicenseUtils.isLicensed(getApplicationContext());
					if (isLicensed) {
						Intent intentImportFile = new Intent(getApplicationContext(), ImportFileActivity.class);
						intentImportFile.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intentImportFile.putExtra(getString(R.string.key_folder_id), folderId);
						startActivityForResult(intentImportFile, 1);
						finish();
					} else {
						// show license dialog
						LicenseUtils.showLicenseDialog(this);
					}
				}
				break;
			default:
			    return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Normalizes null or empty to "No Title" and stores the result, so the saved state keeps what
	 * is displayed.
	 */
	public final void setActionBarTitle(String newTitle) {
		if ((newTitle == null) || (newTitle.equals(""))) {
			title = "No Title";
		} else {
			title = newTitle;
		}
		getSupportActionBar().setTitle(title);
	}
	
	/**
	 * Replaces the tagged gallery fragment with one for id using the current sortOrder, and
	 * records the replacement on the back stack with an open transition.
	 */
	public final void showFolder(String id) {
		folderId = id;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, GalleryFragment.newInstance(id, sortOrder), "GalleryListActivity");
		ft.addToBackStack(null);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
		getSlidingMenu().a();
	}
	
	public final String getFolderId() {
		return folderId;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; only RESULT_OK leads to a new note.
        if (resultCode == RESULT_OK) {
    		// determines whether to handle as
        	// 1 = picture picked from gallery (requestCode = 1), 
        	// 2 = photo taken by camera (requestCode = 2) 
        	String path = "";
        	// The DATA column gives a file path for MediaStore URIs. When the query returns null
        	// or no rows, the URI's own path is used; for example, a file URI gives its filesystem
        	// path.
        	if (requestCode == 1) {
        	   	Uri selectedImageUri = data.getData();
        	   	
        	   	// resolve URI to a file path if available, otherwise use its path
        	   	Cursor cursor = managedQuery(selectedImageUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        	    if (cursor != null && cursor.getCount() > 0) {
        	    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        	    	cursor.moveToFirst();
            	    path = cursor.getString(column_index);
            	    cursor.close();
                } else {
                	path = selectedImageUri.getPath();
                }
        	} else if (requestCode == 2) {
        		// Without a preset output URI, the newest image by DATE_TAKEN is used.
        		if (cameraImageUri == null) {
        			// use the most recently taken picture
        			ContentResolver cr = getContentResolver();
        			String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_TAKEN };
        			Cursor pictures = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, projection[1] + " DESC");
        			if(pictures.moveToFirst()) {
        				cameraImageUri = Uri.parse("content://media/external/images/media/" + pictures.getInt(0));
        			}
        			pictures.close();
        		}
        		String[] projection = { MediaStore.Images.Media.DATA };
        		// The code assumes cameraImageUri is set and resolves to a row; the moveToFirst
        		// result is not checked.
        		Cursor cursor = managedQuery(cameraImageUri, projection, null, null, null);
        		int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        		cursor.moveToFirst();
        		path = cursor.getString(column_index_data);

				// Remove the photo object from intent extras
				if (data != null) {
					data.removeExtra("data");
				}
			}
        	
			// The resolved path goes to PlanNoteActivity with open type 1 and the current folder,
			// and this activity then finishes.
			Intent i = new Intent(getApplicationContext(), PlanNoteActivity.class);
    		i.putExtra(getString(R.string.key_filepath), path);
    		i.putExtra(getString(R.string.key_open_type), 1);
    		i.putExtra(getString(R.string.key_folder_id), folderId);
    		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i, 1);
	        finish();
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
		// Any exception from close is ignored, including the case where this instance never opened
		// the database.
		try {
			database.close();
		} catch (Exception e) {
		}
		
		if (exitOnDestroy) {
			// store the last folder selected
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			// onCreate reads this back on the next launch when no folder extra is supplied.
			editor.putString("last_folder_id", folderId);
			// ensure slide hint is shown on next launch
			editor.putBoolean("KEY_APP_SLIDE_HINT", true);
			editor.commit();

			// if more than 60 days since last cleanup, then scan for files
			// to delete
			long lastCleanup = prefs.getLong("last_cleanup", 0);
			long currentTime = new Date().getTime();
			if (lastCleanup == 0) {
				editor.putLong("last_cleanup", currentTime);
				editor.commit();
			}
			else
			{
				long daysElapsed = (currentTime - lastCleanup) / DateUtils.DAY_IN_MILLIS;
				if (daysElapsed > 60) {
					editor.putLong("last_cleanup", currentTime);
					editor.commit();

					Intent i = new Intent(this, CleanService.class);
					startService(i);
					// Returning here skips killProcess, so the process stays alive for the started
					// service.
					return;
				}
			}

			// No cleanup, just exit
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	@Override
	public void onBackPressed() {
		// The flag must be set before finish so that onDestroy takes the exit path.
		exitOnDestroy = true;
		finish();
	}
	
	@Override
	public final void onDialogAction(Dialog dialog) {
		// Only dismisses the dialog; unlike the import screens, this activity is not finished.
		dialog.dismiss();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// persist the values for folderId and title
		outState.putString("KEY_FOLDER_ID", folderId);
		outState.putString("KEY_TITLE", title);
		
		// indicate whether slide hint has been shown
		outState.putBoolean("KEY_SLIDE_HINT", slideHintShown);
	}
	
	/**
	 * Starts true and is cleared by reverseSlideHint.
	 */
	boolean slidingOut = true;
	/**
	 * Created with the activity on the main thread, so runnables posted by postSlideHint run
	 * there.
	 */
	Handler handler = new Handler();
	/**
	 * Gates animateSlideHint. It is raised in onCreate from the preference or saved state, and
	 * cleared by hideSlideHint and endSlideHint.
	 */
	boolean slideHintShown = false;
	int position = 0;
	
	/**
	 * Clears the hint flag and hides the swipe image in the gallery fragment's view, if that view
	 * exists; the fragment itself is assumed to be present.
	 */
	public final void hideSlideHint() {
		slideHintShown = false;
		getSlidingMenu().a(0);
		if (!slideHintShown) {
	    	FragmentManager fm = getSupportFragmentManager();
			Fragment frag = fm.findFragmentByTag("GalleryListActivity");
    		View v = frag.getView();
    		if (v != null) {
	    		ImageView swipe = (ImageView) v.findViewById(R.id.swipe);
	    		swipe.setVisibility(View.GONE);
    		}
		}
	}
	
	// posts the slide hint runnable to the UI handler
	final void postSlideHint() {
		handler.post(new GallerySlideRunnable(this));
	}
	
	// turns the slide hint back towards its start
	final void reverseSlideHint() {
		slidingOut = false;
	}
	
	// ends the slide hint, so the hint runnable stops posting itself
	final void endSlideHint() {
		slideHintShown = false;
	}
	
	/**
	 * Does nothing unless the hint is active, and returns quietly if the fragment or its view is
	 * missing. Fading in shows the image with slide_right; fading out uses hide_left. The 500 ms
	 * duration overrides the resource's own, and any exception is ignored.
	 */
	public final void animateSlideHint(boolean fadeIn) {
		if (slideHintShown) {
			try {
		    	FragmentManager fm = getSupportFragmentManager();
				Fragment frag = fm.findFragmentByTag("GalleryListActivity");
		    	if (frag == null) {
		    		return;
		    	}
		    	View v = frag.getView();
		    	if (v == null) {
		    		return;
		    	}
		    	
	    		ImageView swipe = (ImageView) v.findViewById(R.id.swipe);
	    		Animation anim;
	    		if (fadeIn) {
	        		swipe.setVisibility(View.VISIBLE);
		    		anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
	    		} else {
		    		anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_left);
	    		}
	    		anim.setDuration(500);
	    		anim.setAnimationListener(new GalleryAnimationListener(this, fadeIn, swipe));
	    		swipe.startAnimation(anim);
			} catch (Exception ex) {
				
			}
		}
	}
}
