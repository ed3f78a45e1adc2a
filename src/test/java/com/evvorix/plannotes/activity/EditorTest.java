/*
 * Drives the plan editor under Robolectric, opening it with the extras the gallery sends and then
 * acting as a user would: menu clicks, dialog buttons and raw touch events placed at fractions of
 * a 400x300 picked image. Each test checks the outcome through toasts, shown views, the web view
 * and media player shadows, and SQL run directly against the app's database file. All helpers act
 * on the field a, so open must run before any of them. The main looper is idled after every action
 * so that posted work lands before the next assertion.
 */
package com.evvorix.plannotes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.view.PlanNotesView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The plan editor (new plan, notes, measurements, plan operations, ad), opened as the gallery opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * The activity built by the latest open call; reopening replaces it, so every later helper
	 * acts on the new screen.
	 */
	private PlanNoteActivity a;

	/**
	 * Runs the tasks queued on the main looper, such as dialogs, toasts and posted view updates,
	 * so that assertions see their effects.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String query(String sql) {
		// Opening the app's own helper first makes sure the file and its tables exist, because
		// flags 0 opens it read-write without creating it.
		new NoteDatabase(RuntimeEnvironment.getApplication()).open().close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("pic_notes").getPath(), null, 0);
		Cursor c = db.rawQuery(sql, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			// Columns are joined with "|" and each row ends with ";": rows (a,b) and (c,d) give
			// "a|b;c|d;", and no rows give "". A NULL column appends "null", through
			// StringBuilder.
			for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? "|" : "").append(c.getString(i));
			s.append(';');
		}
		c.close();
		db.close();
		return s.toString();
	}

	/** Opens the editor with the gallery's intent: type 1 a picked image (a 400x300 PNG), type 2 a saved plan. */
	private PlanNoteActivity open(int type, String path) throws Exception {
		if (path == null) {
			// With no path, a black 400x300 PNG is written to external storage; at() relies on
			// exactly this size.
			path = new File(Environment.getExternalStorageDirectory(), "picked.png").getPath();
			ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(path));
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlanNoteActivity.class)
				.putExtra("filepath", path).putExtra("open_type", type).putExtra("folder_id", query("SELECT folder_id FROM folders LIMIT 1").replace(";", ""));
		// setup() takes the activity through create, start and resume to a visible window, so
		// menus and views work at once.
		a = Robolectric.buildActivity(PlanNoteActivity.class, i).setup().get();
		idle();
		return a;
	}

	/** The saved image of the plan last saved, as the gallery opens it. */
	private static String savedPath() {
		// The newest plan row is taken by _id; any ".png" is removed so that a value such as
		// "7.png" parses as 7.
		String id = query("SELECT picnote_id FROM picnotes ORDER BY _id DESC LIMIT 1").replace(";", "");
		return PlanNotesApp.getImagePath(Integer.parseInt(id.replace(".png", "")));
	}

	private void menu(int id) {
		shadowOf(a).clickMenuItem(id);
		idle();
	}

	private void clickDialog(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	private PlanNotesView view() {
		return (PlanNotesView) a.findViewById(R.id.image);
	}

	/** The screen point of the image point at fractions fx, fy of its width and height. */
	private float[] at(float fx, float fy) {
		// Places the image as scaled by the smaller ratio and centred: in an 800x900 view s is
		// min(2, 3) = 2, the image covers 800x600 from y = 150, and (.5, .5) maps to (400, 450).
		float w = view().getWidth(), h = view().getHeight(), s = Math.min(w / 400, h / 300);
		return new float[] { (w - 400 * s) / 2 + fx * 400 * s, (h - 300 * s) / 2 + fy * 300 * s };
	}

	/** One touch event with a pointer at each pair of fractions. */
	private void touch(int action, float... f) {
		// f holds x,y pairs, so four values make two pointers, with ids 0 and 1 in order.
		int n = f.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			float[] xy = at(f[2 * i], f[2 * i + 1]);
			c[i].x = xy[0];
			c[i].y = xy[1];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal and meta state, buttons, device and flags are all 0;
		// only the action and coordinates vary.
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The screen repaints (pins and measures learn where they are shown). */
	private void draw() {
		// Drawn into a throwaway bitmap only so the view lays out its marks before a touch.
		view().draw(new Canvas(Bitmap.createBitmap(view().getWidth(), view().getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void tap(float fx, float fy) {
		draw();
		touch(MotionEvent.ACTION_DOWN, fx, fy);
		touch(MotionEvent.ACTION_UP, fx, fy);
		idle();
	}

	/** Long press at one point, then drag to another. */
	private void longPressDrag(float fx, float fy, float tx, float ty) {
		draw();
		touch(MotionEvent.ACTION_DOWN, fx, fy);
		// Waiting past the long press timeout lets the view's long press fire before any move; the
		// first move stays on the start point and the second drags.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(MotionEvent.ACTION_MOVE, fx, fy);
		touch(MotionEvent.ACTION_MOVE, tx, ty);
		touch(MotionEvent.ACTION_UP, tx, ty);
		idle();
	}

	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return a.findViewById(id).isShown();
	}

	private void addNote(float fx, float fy, int radio, String title, String value) {
		menu(R.id.menu_add);
		tap(fx, fy);
		assertTrue(shown(R.id.note_fields));
		a.findViewById(radio).performClick();
		type(R.id.title, title);
		type(radio == R.id.radio_url ? R.id.url : R.id.textData, value);
		menu(R.id.menu_save);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newPlanFromPickedImageIsSaved() throws Exception {
		open(1, null);
		Dialog title = ShadowDialog.getLatestDialog();
		((EditText) title.findViewById(R.id.title)).setText("House");
		clickDialog(R.id.positiveButton);
		assertEquals("House", a.getSupportActionBar().getTitle());
		menu(R.id.menu_save);
		assertEquals("Plan saved", toast());
		String folder = query("SELECT folder_id FROM folders LIMIT 1");
		assertEquals("House|" + folder, query("SELECT title, folder_id FROM picnotes"));
		assertTrue(new File(savedPath()).isFile());
	}

	@Test
	public void notesAreAddedSavedReopenedAndShown() throws Exception {
		open(1, null);
		addNote(.2f, .2f, R.id.radio_text, "Kitchen", "tiles");
		assertEquals("Note saved", toast());
		addNote(.5f, .5f, R.id.radio_url, "Shop", "example.com");
		menu(R.id.menu_add);
		tap(.8f, .8f);
		a.findViewById(R.id.radio_audio).performClick();
		type(R.id.title, "Voice");
		a.findViewById(R.id.record).performClick();
		assertEquals("00:00", text(R.id.record_timer));
		// Recording runs on real time, so this loop sleeps up to 50 times for 100 ms, idling each
		// time, until the timer leaves 00:00.
		for (int i = 0; i < 50 && text(R.id.record_timer).equals("00:00"); i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals("00:01", text(R.id.record_timer));
		a.findViewById(R.id.record).performClick();
		// The first save stores the audio note and closes its panel; the second saves the whole
		// plan.
		menu(R.id.menu_save);
		menu(R.id.menu_save);
		assertEquals("Plan saved", toast());
		// The LIKE term yields 1 or 0, so only the audio note has a recording path under an audio
		// folder.
		assertEquals("Kitchen|1|tiles||0;Shop|2||example.com|0;Voice|3|||1;",
				query("SELECT title, type, text, url, audio_path LIKE '%/audio/%.mp4' FROM notes ORDER BY _id"));

		open(2, savedPath());
		tap(.2f, .2f);
		assertTrue(shown(R.id.display_panel));
		assertEquals("Kitchen tiles", text(R.id.display_title) + " " + text(R.id.display_content));
		assertFalse(shown(R.id.web_view));
		tap(.5f, .5f);
		assertTrue(shown(R.id.web_view));
		assertEquals("http://example.com", shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
		// A 3000 ms duration lets the shadow media player prepare, so tapping the audio pin shows
		// the media controls.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		tap(.8f, .8f);
		assertTrue(shown(R.id.media_controls));
		assertFalse(shown(R.id.display_text));
		a.findViewById(R.id.media_play).performClick();
		// A tap on empty image, away from every pin, closes the display panel.
		tap(.35f, .8f);
		assertFalse(shown(R.id.display_panel));
	}

	@Test
	public void planWhoseImageCannotBeCopiedIsNotSaved() throws Exception {
		open(1, null);
		// Removing the picked file after opening makes copying the image fail on save, and no plan
		// row may be written.
		new File(Environment.getExternalStorageDirectory(), "picked.png").delete();
		menu(R.id.menu_save);
		assertEquals("The plan could not be saved.", toast());
		assertEquals("", query("SELECT * FROM picnotes"));
	}

	@Test
	public void audioNoteWhoseRecordingIsMissingIsNotPlayed() throws Exception {
		open(1, null);
		menu(R.id.menu_add);
		tap(.5f, .5f);
		a.findViewById(R.id.radio_audio).performClick();
		type(R.id.title, "Voice");
		a.findViewById(R.id.record).performClick();
		a.findViewById(R.id.record).performClick();
		menu(R.id.menu_save);
		menu(R.id.menu_save);
		String path = query("SELECT audio_path FROM notes").replace(";", "");
		open(2, savedPath());
		// Makes the player fail with FileNotFoundException on that path; pressing play must not
		// stop the plan from being saved.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
		tap(.5f, .5f);
		assertTrue(shown(R.id.media_controls));
		a.findViewById(R.id.media_play).performClick();
		menu(R.id.menu_save);
		assertEquals("Plan saved", toast());
	}

	@Test
	public void noteIsEditedDraggedAndDeleted() throws Exception {
		open(1, null);
		addNote(.2f, .2f, R.id.radio_text, "A", "a");
		addNote(.5f, .5f, R.id.radio_text, "B", "b");
		tap(.2f, .2f);
		menu(R.id.menu_edit);
		assertEquals("A", text(R.id.title));
		a.findViewById(R.id.radio_url).performClick();
		type(R.id.title, "A2");
		type(R.id.url, "https://a.org");
		menu(R.id.menu_save);
		// B moves from the centre to (.7, .3), so its old spot is empty afterwards and the panel
		// stays closed.
		longPressDrag(.5f, .5f, .7f, .3f);
		tap(.5f, .5f);
		assertFalse(shown(R.id.display_panel));
		tap(.7f, .3f);
		assertEquals("B", text(R.id.display_title));
		menu(R.id.menu_delete);
		clickDialog(R.id.positiveButton);
		menu(R.id.menu_save);
		// Only A remains, now a link note of type 2 with its new title.
		assertEquals("A2|2|https://a.org;", query("SELECT title, type, url FROM notes"));
		tap(.2f, .2f); // a link typed with its scheme loads as typed
		assertEquals("https://a.org", shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void noteWithoutTitleOrUrlIsRefusedAndNotesCanBeHiddenOrTitled() throws Exception {
		open(1, null);
		menu(R.id.menu_add);
		tap(.5f, .5f);
		menu(R.id.menu_save);
		assertEquals("Please enter a title.", toast());
		a.findViewById(R.id.radio_url).performClick();
		type(R.id.title, "Shop");
		menu(R.id.menu_save);
		assertEquals("Please enter a URL.", toast());
		assertTrue(shown(R.id.note_fields));
		type(R.id.url, "example.com");
		menu(R.id.menu_save);
		assertFalse(shown(R.id.note_panel));

		menu(R.id.menu_show_notes);
		tap(.5f, .5f);
		assertFalse(shown(R.id.display_panel));
		menu(R.id.menu_show_notes);
		// at(1,0)[0] - at(0,0)[0] is the image's shown width, 400 * s, so 45 screen pixels become
		// a fraction: with s = 2 that is 45 / 800, giving 0.55625.
		float right = .5f + 45 / (at(1, 0)[0] - at(0, 0)[0]);
		tap(right, .5f);
		assertFalse(shown(R.id.display_panel));
		menu(R.id.menu_show_titles);
		// With titles shown, a tap 45 pixels right of the pin opens the note; with icons only, the
		// same tap misses.
		tap(right, .5f);
		assertTrue(shown(R.id.display_panel));
		menu(R.id.menu_show_icons);
		tap(right, .5f);
		assertFalse(shown(R.id.display_panel));
	}

	@Test
	public void measuresAreDrawnLabelledReshapedAndDeleted() throws Exception {
		open(1, null);
		menu(R.id.menu_add_measure);
		touch(MotionEvent.ACTION_DOWN, .1f, .5f);
		touch(MotionEvent.ACTION_MOVE, .5f, .5f);
		touch(MotionEvent.ACTION_UP, .5f, .5f);
		menu(R.id.menu_add_measure);
		touch(MotionEvent.ACTION_DOWN, .7f, .7f);
		// The pointer index bits name pointer 1 as the finger that goes down; the later POINTER_UP
		// without index bits lifts pointer 0.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, .7f, .7f, .9f, .7f);
		touch(MotionEvent.ACTION_MOVE, .7f, .3f, .9f, .7f);
		touch(MotionEvent.ACTION_POINTER_UP, .7f, .3f, .9f, .7f);

		// (.3, .5) lies on the first measure, which runs from (.1, .5) to (.5, .5); editing it
		// shows the dimension field and not the note fields.
		tap(.3f, .5f);
		menu(R.id.menu_edit);
		assertTrue(shown(R.id.dimension));
		assertFalse(shown(R.id.note_fields));
		type(R.id.dimension, "3");
		((View) ((android.view.ViewGroup) a.findViewById(R.id.units)).getChildAt(2)).performClick();
		assertEquals("3m", text(R.id.dimension));
		menu(R.id.menu_save);
		assertEquals("Measurement saved", toast());

		longPressDrag(.5f, .5f, .5f, .2f);
		longPressDrag(.7f, .5f, .6f, .5f);
		tap(.6f, .6f);
		menu(R.id.menu_delete);
		clickDialog(R.id.positiveButton);
		menu(R.id.menu_save);
		// The first measure keeps (.1, .5) as (40, 150) in image pixels, and its end, dragged to
		// (.5, .2), becomes (200, 60); the second measure is deleted.
		assertEquals("1|3m|40|150|200|60;", query("SELECT type, dimension, x1, y1, x2, y2 FROM measurements"));
	}

	@Test
	public void angleIsKeptWhenTheSecondFingerLiftsFirst() throws Exception {
		open(1, null);
		menu(R.id.menu_add_measure);
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, .5f, .5f);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, .5f, .5f, .9f, .5f);
		touch(MotionEvent.ACTION_MOVE, .5f, .2f, .9f, .5f);
		touch(MotionEvent.ACTION_POINTER_UP | second, .5f, .2f, .9f, .5f);
		touch(MotionEvent.ACTION_MOVE, .5f, .3f);
		touch(MotionEvent.ACTION_UP, .5f, .3f);
		menu(R.id.menu_save);
		assertEquals("2;", query("SELECT type FROM measurements"));
	}

	@Test
	public void planIsRetitledMovedClosedAndDeleted() throws Exception {
		open(1, null);
		menu(R.id.menu_save);
		NoteDatabase db = new NoteDatabase(RuntimeEnvironment.getApplication()).open();
		// A second folder with id 42 becomes item 1 of the folder list.
		db.insertFolder("Second", 42);
		db.close();
		open(2, savedPath());
		menu(R.id.menu_edit_title);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.title)).setText("Villa");
		clickDialog(R.id.positiveButton);
		assertEquals("Villa", a.getSupportActionBar().getTitle());

		menu(R.id.menu_folder);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.folders_list);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The expected toast includes the trailing space.
		assertEquals("Moved to Second ", toast());
		assertEquals("42;", query("SELECT folder_id FROM picnotes"));

		a.onBackPressed();
		clickDialog(R.id.negativeButton);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		clickDialog(R.id.positiveButton);
		assertTrue(a.isFinishing());
		// Closing with the positive button finishes the screen without keeping the unsaved title
		// "Villa".
		assertEquals("", query("SELECT title FROM picnotes WHERE title = 'Villa'"));

		open(2, savedPath());
		menu(R.id.menu_help);
		assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		menu(R.id.menu_delete);
		clickDialog(R.id.positiveButton);
		assertEquals("", query("SELECT * FROM picnotes"));
		// Deleting the plan removes its row and goes back to the gallery screen.
		assertEquals(GalleryListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void freeVersionStopsAtFiveItemsAndShowsTheAd() throws Exception {
		open(1, null);
		assertTrue(a.adPopup.isShowing());
		View popup = a.adPopup.getContentView().getRootView();
		popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.adPopup.isShowing());
		assertTrue(a.getSupportActionBar().isShowing());
		addNote(1 / 6f, .5f, R.id.radio_text, "N1", "");
		for (int i = 0; i < 3; i++) { // an edited note stays one item
			tap(1 / 6f, .5f);
			menu(R.id.menu_edit);
			menu(R.id.menu_save);
		}
		for (int i = 2; i <= 5; i++) addNote(i / 6f, .5f, R.id.radio_text, "N" + i, "");
		menu(R.id.menu_add);
		assertEquals(a.getString(R.string.max_notes_reached), ((TextView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(R.id.content)).getChildAt(0)).getText().toString());
		// Sharing while unlicensed shows the no-license text instead of starting the share screen.
		menu(R.id.menu_share);
		assertEquals(a.getString(R.string.no_license_txt), ((TextView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(R.id.content)).getChildAt(0)).getText().toString());
	}

	@Test
	public void licensedEditorHasNoAdNorLimit() throws Exception {
		// The license result broadcast is sent and handled before open, so the editor starts with
		// no ad popup and no note limit; six notes are saved.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.evvorix.plannotes.CHECK_LICENSE").putExtra("licenseresult", 1));
		idle();
		open(1, null);
		assertTrue(a.adPopup == null);
		for (int i = 1; i <= 6; i++) addNote(i / 7f, .5f, R.id.radio_text, "N" + i, "");
		menu(R.id.menu_save);
		assertEquals("6;", query("SELECT count(*) FROM notes"));
		menu(R.id.menu_share);
		assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
