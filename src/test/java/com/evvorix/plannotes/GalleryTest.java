/*
 * Robolectric tests of GalleryListActivity. They cover the folder list in its sliding menu
 * (adding, renaming, deleting, sorting and picking), the grid of a folder's plans (thumbnails,
 * sorting and opening), starting the clean service on exit, and the one-time slide hint. Helpers
 * read the list and grid by building each row with the adapter's getView, and they act through the
 * dialogs that ShadowDialog reports. Work done off the main thread is awaited by polling while the
 * main looper is idled, so results posted back can land. Plans are seeded straight into
 * NoteDatabase and the plan directories before the screen starts.
 */
package com.evvorix.plannotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.plannotes.activity.FolderActivity;
import com.evvorix.plannotes.activity.GalleryListActivity;
import com.evvorix.plannotes.activity.PlanNoteActivity;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.service.CleanService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Folders and gallery, started from the app's main screen. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Set by start and used by every helper that reads the screen's views.
	 */
	private ActivityController<GalleryListActivity> controller;
	private GalleryListActivity a;

	private void start() {
		controller = Robolectric.buildActivity(GalleryListActivity.class).setup();
		a = controller.get();
		// Runs whatever onCreate and setup posted to the main looper before the test reads the
		// screen.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for work done off the main thread (gallery loading, thumbnails) to come back. */
	private static void await(Callable<Boolean> done) throws Exception {
		idle();
		// Up to 500 rounds of 10 ms, about 5 seconds, idling the looper each time; the final
		// assert fails the test if the condition never holds.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.call());
	}

	private ListView folderList() {
		return (ListView) a.findViewById(android.R.id.list);
	}

	private View folderRow(String title) {
		ListView l = folderList();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			// Titles include the plan count, for example Work (0), so rows are matched on the
			// title plus " (". Returns null when no row matches.
			if (text(v, R.id.title).startsWith(title + " (")) return v;
		}
		return null;
	}

	/** Folder titles as the list shows them, with their counts. */
	private String folders() {
		ListView l = folderList();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			s.append(text(l.getAdapter().getView(i, null, l), R.id.title)).append(';');
		}
		return s.toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void pick(String title) {
		View row = folderRow(title);
		ListView l = folderList();
		// Passes 0 as both position and id, whichever row is clicked.
		l.performItemClick(row, 0, 0);
		idle();
	}

	private Dialog longPress(String title) {
		View row = folderRow(title);
		ListView l = folderList();
		l.getOnItemLongClickListener().onItemLongClick(l, row, 0, 0);
		return ShadowDialog.getLatestDialog();
	}

	/** Types into the folder dialog's field and presses one of its buttons. */
	private static void answer(Dialog d, String typed, int button) {
		// A null typed value leaves the field as it is, for dialogs that only need a button.
		if (typed != null) ((EditText) d.findViewById(R.id.title)).setText(typed);
		d.findViewById(button).performClick();
		idle();
	}

	private void addFolder(String title) {
		a.findViewById(R.id.add_folder).performClick();
		answer(ShadowDialog.getLatestDialog(), title, R.id.positiveButton);
	}

	private void deleteFolder(String title) {
		// The folder dialog's negative button starts the delete, and the confirmation that follows
		// is answered with its positive button.
		answer(longPress(title), null, R.id.negativeButton);
		answer(ShadowDialog.getLatestDialog(), null, R.id.positiveButton);
	}

	private GridView grid() throws Exception {
		// The gallery fragment and its grid adapter appear only after loading finishes off the
		// main thread, so the lookup waits for both.
		await(() -> {
			View v = a.getSupportFragmentManager().findFragmentByTag("GalleryListActivity").getView();
			return v != null && ((GridView) v.findViewById(R.id.gridview)).getAdapter() != null;
		});
		return (GridView) a.getSupportFragmentManager().findFragmentByTag("GalleryListActivity").getView().findViewById(R.id.gridview);
	}

	private static String captions(GridView g) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Only the caption's first line is kept.
			s.append(text(g.getAdapter().getView(i, null, g), R.id.title).split("\n")[0]).append(';');
		}
		return s.toString();
	}

	/** Stores a plan (image + database row) in the folder. */
	private static String addPlan(NoteDatabase db, String folderId, String title, long id) throws Exception {
		File dir = new File(PlanNotesApp.getRootPath() + id + "/images/");
		dir.mkdirs();
		File img = new File(dir, id + ".png");
		FileOutputStream out = new FileOutputStream(img);
		// A real 40 by 30 PNG, so thumbnail decoding has an image to read. The id names the
		// directory and the file and fills both times; for example, 1000000 gives
		// <root>1000000/images/1000000.png.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		db.insertPicnoteWithTimes(id + ".png", title, folderId, id, id);
		return img.getPath();
	}

	@Test
	public void folders_addRenameDeleteAndPick() throws Exception {
		start();
		// A fresh database holds only Default Folder, with no plans.
		assertEquals("Default Folder (0);", folders());
		addFolder("Work");
		assertEquals("Default Folder (0);Work (0);", folders());
		answer(longPress("Work"), "Site", R.id.positiveButton);
		assertEquals("Default Folder (0);Site (0);", folders());
		deleteFolder("Site");
		assertEquals("Default Folder (0);", folders());
		// home opens the menu, picking a folder shows its gallery
		shadowOf(a).clickMenuItem(android.R.id.home);
		// The home item opens the sliding menu; picking a folder then closes it and puts the
		// folder's name in the action bar.
		assertTrue(a.getSlidingMenu().isMenuShowing());
		pick("Default Folder");
		assertFalse(a.getSlidingMenu().isMenuShowing());
		assertEquals("Default Folder", a.getSupportActionBar().getTitle());
		// the folder screen opens with its menu
		FolderActivity f = Robolectric.setupActivity(FolderActivity.class);
		assertTrue(shadowOf(f).clickMenuItem(R.id.menu_add_folder));
	}

	@Test
	public void folders_duplicatesLastFolderAndSort() throws Exception {
		start();
		// Adding a name that already exists changes nothing, as the later list shows.
		addFolder("Default Folder");
		addFolder("A");
		// Sleeping 5 ms makes Z strictly newer than A, which the newest-first order depends on.
		Thread.sleep(5);
		addFolder("Z");
		// Renaming Z to the existing name A is refused, so Z keeps its title.
		answer(longPress("Z"), "A", R.id.positiveButton);
		assertEquals("A (0);Default Folder (0);Z (0);", folders());
		// sort toggles between title and newest first
		a.findViewById(R.id.sort_folders).performClick();
		assertEquals("Z (0);A (0);Default Folder (0);", folders());
		a.findViewById(R.id.sort_folders).performClick();
		assertEquals("A (0);Default Folder (0);Z (0);", folders());
		deleteFolder("A");
		deleteFolder("Z");
		deleteFolder("Default Folder");
		// The last remaining folder cannot be deleted, and a dialog titled Cannot delete says so.
		assertEquals("Cannot delete", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.titleText));
		assertEquals("Default Folder (0);", folders());
	}

	@Test
	public void gallery_showsPlansSortsAndOpens() throws Exception {
		// Plans are stored before the screen starts, so the first load finds them. Beta has the
		// larger time, 2000000, and is listed first.
		NoteDatabase db = new NoteDatabase(RuntimeEnvironment.getApplication()).open();
		String folderId = db.getFolderId("Default Folder");
		String alpha = addPlan(db, folderId, "Alpha", 1000000);
		addPlan(db, folderId, "Beta", 2000000);
		db.close();
		start();
		assertEquals("Default Folder (2);", folders());
		GridView g = grid();
		assertEquals("Beta;Alpha;", captions(g));
		View cell = g.getAdapter().getView(1, null, g);
		// The Alpha cell shows a bitmap only after the thumbnail decoded off the main thread has
		// been posted back.
		await(() -> ((ImageView) cell.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
		// The sort item toggles between order by title and the default order.
		shadowOf(a).clickMenuItem(R.id.menu_sort);
		assertEquals("Alpha;Beta;", captions(grid()));
		shadowOf(a).clickMenuItem(R.id.menu_sort);
		assertEquals("Beta;Alpha;", captions(grid()));
		addFolder("Empty");
		pick("Empty");
		assertEquals("Empty", a.getSupportActionBar().getTitle());
		// An empty folder gives an empty grid.
		assertEquals("", captions(grid()));
		pick("Default Folder");
		(g = grid()).performItemClick(g.getAdapter().getView(1, null, g), 1, 1);
		// Opening a plan starts PlanNoteActivity with the image path and open type 2, and finishes
		// the gallery.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PlanNoteActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(alpha, i.getStringExtra(a.getString(R.string.key_filepath)));
		assertEquals(2, i.getIntExtra(a.getString(R.string.key_open_type), 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void exit_cleansAfter60Days() throws Exception {
		start();
		// 61 days ago is past the 60-day limit. The long literal keeps the product, 5,270,400,000
		// ms, from overflowing int.
		PreferenceManager.getDefaultSharedPreferences(a).edit()
			.putLong("last_cleanup", System.currentTimeMillis() - 61L * 86400000).commit();
		a.onBackPressed();
		// The clean service is expected once the screen has been taken down.
		controller.pause().stop().destroy();
		Intent s = shadowOf(a.getApplication()).getNextStartedService();
		assertNotNull(s);
		assertEquals(CleanService.class.getName(), s.getComponent().getClassName());
	}

	@Test
	public void slideHint_slidesContentOnceAndEnds() throws Exception {
		start();
		View swipe = a.findViewById(R.id.swipe), content = a.findViewById(R.id.content_frame);
		// After 1.5 seconds the hint is showing and the content is shifted right.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.VISIBLE, swipe.getVisibility());
		assertTrue(content.getTranslationX() > 0);
		// Three seconds later the hint is gone, the content is back at 0, and the stored flag is
		// false, so the hint does not show again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, swipe.getVisibility());
		assertEquals(0, content.getTranslationX(), 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("KEY_APP_SLIDE_HINT", true));
	}
}
