package com.evvorix.plannotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.plannotes.activity.GalleryListActivity;
import com.evvorix.plannotes.activity.LoadActivity;
import com.evvorix.plannotes.app.PlanNotesApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher hands over to the gallery, which makes the storage folders and shows the Default Folder. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Starts the app as its launcher does and returns the gallery screen it hands over to. */
	public static GalleryListActivity launch() {
		// The loader hands over through a started intent; the idle lets any posted hand-over run
		// first.
		LoadActivity load = Robolectric.setupActivity(LoadActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(load).getNextStartedActivity();
		assertEquals(GalleryListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(load.isFinishing());
		// The gallery is built from the exact intent the loader sent, so any extras it carries are
		// kept.
		GalleryListActivity gallery = Robolectric.buildActivity(GalleryListActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	/** The folder titles that the sliding folder list shows. */
	public static String folderTitles(GalleryListActivity gallery) {
		ListView list = (ListView) gallery.findViewById(android.R.id.list);
		// Measuring and laying out makes the list create its child rows. Only rows that fit in 480
		// by 800 are counted.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each title ends with a newline, so one folder gives "Default Folder (0)\n".
			titles.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()).append('\n');
		}
		return titles.toString();
	}

	@Test
	public void launchShowsDefaultFolderGallery() {
		GalleryListActivity gallery = launch();
		assertEquals("Default Folder", gallery.getSupportActionBar().getTitle());
		assertEquals("Default Folder (0)\n", folderTitles(gallery));
		String root = PlanNotesApp.getRootPath();
		// Launching creates the temp folder with a .nomedia file and the log folder.
		assertTrue(new File(root + "temp/.nomedia").isFile());
		assertTrue(new File(root + "log").isDirectory());
	}
}
