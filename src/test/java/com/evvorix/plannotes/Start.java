package com.evvorix.plannotes;

import com.evvorix.plannotes.activity.GalleryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host, Robolectric: `mvn -q test -Dtest=Start` launches the manifest's launcher
 * activity as a user's tap does and prints what the gallery screen it hands over to shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		GalleryListActivity gallery = LaunchTest.launch();
		System.out.println("Screen: " + gallery.getClass().getSimpleName());
		System.out.println("Title: " + gallery.getSupportActionBar().getTitle());
		System.out.print("Folders:\n" + LaunchTest.folderTitles(gallery));
	}
}
