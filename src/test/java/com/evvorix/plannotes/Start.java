package com.evvorix.plannotes;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.evvorix.plannotes.activity.GalleryListActivity;
import com.google.drive.LocalDriveServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on its host, Robolectric: `mvn -q test -Dtest=Start` points the Drive setting at the local Drive
 * replacement, launches the manifest's launcher activity as a user's tap does and prints what the gallery shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The server's folder lies in external storage, which TestApp keeps inside the test's own
		// folder.
		LocalDriveServer drive = new LocalDriveServer(new File(Environment.getExternalStorageDirectory(), "Drive"), 0);
		// commit() writes synchronously, so the root URL is stored before the launcher activity
		// first reads the setting.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("drive_root_url", drive.getRootUrl()).commit();
		GalleryListActivity gallery = LaunchTest.launch();
		System.out.println("Screen: " + gallery.getClass().getSimpleName());
		System.out.println("Title: " + gallery.getSupportActionBar().getTitle());
		System.out.print("Folders:\n" + LaunchTest.folderTitles(gallery));
		drive.stop();
	}
}
