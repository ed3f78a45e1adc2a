/*
 * Tests sharing a saved plan and importing it back, by file and by link, under Robolectric with
 * async tasks forced to run inline. A fixture launches the app and writes one plan, with its
 * image, audio file, note and measurement, straight into storage and the database; the plan is
 * then shared from the editor menu. Sharing zips the plan into a .tpn, uploads it to a Dropbox
 * folder in external storage or to a local Drive server, and mails both the file and a download
 * link. Imports are checked by reading the database and files back; further tests cover the
 * licence gate, rotation while tasks run, bad input and unsaved plans.
 */
package com.evvorix.plannotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dropbox.client2.android.AuthActivity;
import com.evvorix.plannotes.activity.GalleryListActivity;
import com.evvorix.plannotes.activity.ImportActivity;
import com.evvorix.plannotes.activity.ImportFileActivity;
import com.evvorix.plannotes.activity.PlanNoteActivity;
import com.evvorix.plannotes.activity.ShareActivity;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.google.drive.LocalDriveServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Share and import, begun behind the licence check, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class ShareImportTest {
	/**
	 * Plan number behind the storage paths, the archive entry names and the plan id; the id is
	 * this number plus the .png extension.
	 */
	static final int TS = 24681357;
	static final String ID = TS + ".png";
	/**
	 * Set in setUp for each test; broadcasts, string lookups and databases all go through it.
	 */
	Application app;

	/** Tasks run at once. */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// With a direct-call executor each AsyncTask's background work runs synchronously on the
		// caller, so one idle afterwards delivers its results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Grants the licence with result 1 and idles so that the receiver has run; the tests of the
	 * unlicensed path leave this out.
	 */
	void license() {
		app.sendBroadcast(new Intent("com.evvorix.plannotes.CHECK_LICENSE").putExtra("licenseresult", 1));
		idle();
	}

	/**
	 * Resolves a string resource, mostly the keys of intent extras and preferences.
	 */
	String key(int id) {
		return app.getString(id);
	}

	/** Launches the gallery and saves the plan "Roof" (image, audio note, measure) in a folder "Site". */
	GalleryListActivity savedPlan() throws Exception {
		// The launch comes first so that the storage folders exist before the plan's own folders
		// and files are written into them.
		GalleryListActivity gallery = LaunchTest.launch();
		PlanNotesApp.createNoteFolders(TS);
		FileOutputStream out = new FileOutputStream(PlanNotesApp.getImagePath(TS));
		// A blank 40 by 30 PNG is written at the plan's image path.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The audio file is a.3gp in the plan's audio folder; both the archive check and the
		// import check expect that name.
		out = new FileOutputStream(PlanNotesApp.getAudioPath(TS) + "a.3gp");
		out.write(new byte[] {1, 2, 3});
		out.close();
		// Rows go straight into the database: a folder Site, the plan Roof with folder value
		// "5000", one note that points at the audio file, and one measurement, each keyed by ID.
		NoteDatabase db = new NoteDatabase(app).open();
		db.insertFolder("Site", 5000L);
		db.insertPicnote(ID, "Roof", "5000", 1000L);
		db.insertNote(ID, "Hum", 3, null, null, PlanNotesApp.getAudioPath(TS) + "a.3gp", 5, 6, 1000L);
		db.insertMeasurement(ID, "2 m", 1, null, 1, 2, 3, 4, 0, 0, 0, 1000L, 1000L);
		db.close();
		return gallery;
	}

	/** Opens a plan in the editor as the gallery does and taps menu share; returns the editor. */
	PlanNoteActivity shareFromEditor(int openType, String path) {
		// Opens the editor with a file path and an open type; the tests use 2 for the saved plan
		// and 1 for a new plan from a picked image, which the editor treats as unsaved.
		Intent open = new Intent(app, PlanNoteActivity.class).putExtra(key(R.string.key_filepath), path)
				.putExtra(key(R.string.key_open_type), openType);
		PlanNoteActivity plan = Robolectric.buildActivity(PlanNoteActivity.class, open).setup().get();
		shadowOf(plan).clickMenuItem(R.id.menu_share);
		return plan;
	}

	/** Shares the saved plan and returns the e-mail (the chooser's intent). */
	Intent share(boolean dropbox) {
		// Open type 2 is the saved plan, so the share tap goes straight to the share screen.
		Intent next = shadowOf(shareFromEditor(2, PlanNotesApp.getImagePath(TS))).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
		idle();
		if (dropbox) {
			// the Dropbox sign-in screen opened; it completes after the first upload failed: the user taps retry
			assertEquals(AuthActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
			assertEquals(View.VISIBLE, share.findViewById(R.id.retry).getVisibility());
			share.findViewById(R.id.retry).performClick();
			idle();
		}
		// When sharing has finished, the back button shows and the share screen has started a
		// chooser; the mail inside that chooser is returned.
		assertEquals(View.VISIBLE, share.findViewById(R.id.back).getVisibility());
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static String link(Intent mail) {
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The link is the mail text up to the sentence that follows it, trimmed; if that sentence
		// is missing, indexOf gives -1 and substring throws.
		return text.substring(0, text.indexOf("Open the link")).trim();
	}

	/**
	 * Reads to the end of the stream in 4096-byte chunks, then closes it; read returns -1 only at
	 * the end.
	 */
	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The link's download (the app's form http://com.evvorix.plannotes?HOST/PATH) and the attached .tpn are the same. */
	static void checkMail(Intent mail) throws Exception {
		assertEquals("PlanNotes plan: Roof", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The attachment is a file URI, and its path names the archive on disk.
		File tpn = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(TS + ".tpn", tpn.getName());
		// The archive must hold the import manifest, the image under the plan number's images
		// folder and the audio under its audio folder.
		ZipFile zip = new ZipFile(tpn);
		assertNotNull(zip.getEntry("import.json"));
		assertNotNull(zip.getEntry(TS + "/images/" + ID));
		assertNotNull(zip.getEntry(TS + "/audio/a.3gp"));
		zip.close();
		String link = link(mail);
		assertTrue(link, link.startsWith("http://com.evvorix.plannotes?127.0.0.1:"));
		// Dropping the app's own host and keeping the encoded query gives the real URL, on the
		// loopback host, whose download must match the attachment byte for byte.
		byte[] got = read(new URL("http://" + Uri.parse(link).getEncodedQuery()).openStream());
		assertArrayEquals(read(new FileInputStream(tpn)), got);
	}

	@Test
	public void shareUploadsToDropboxAndDriveAndMailsLink() throws Exception {
		license();
		savedPlan();
		Intent mail = share(true);
		// The Dropbox round: the link ends in the share folder path, and the file lands in a
		// Dropbox folder under external storage.
		assertTrue(link(mail).endsWith("/PlanNotes/share/" + TS + ".tpn"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Dropbox/PlanNotes/share/" + TS + ".tpn").isFile());
		checkMail(mail);

		// The Drive round: a local server rooted in the cache directory on a free port, an account
		// holding a token for the Drive scope, and preferences that set cloud storage to "0" and
		// name the account and the server's root URL.
		LocalDriveServer drive = new LocalDriveServer(new File(app.getCacheDir(), "drive"), 0);
		Account account = new Account("me@example.com", "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		AccountManager.get(app).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/drive", "tok");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key(R.string.preference_key_cloud_storage), "0")
				.putString("gdrive_account", account.name).putString("drive_root_url", drive.getRootUrl()).commit();
		// No sign-in step this time; the link now points at the server's download form.
		mail = share(false);
		assertTrue(link(mail), link(mail).contains("/uc?id="));
		checkMail(mail);
		drive.stop();
	}

	/** The one plan of the folder: its id, after checking title, note (audio moved along) and measure. */
	String importedPlan(NoteDatabase db, String folderId) {
		// Exactly one plan must sit in the folder, and its id is read back from the row.
		Cursor plans = db.queryPicnotesInFolder(folderId);
		assertEquals(1, plans.getCount());
		plans.moveToFirst();
		String id = plans.getString(plans.getColumnIndex("picnote_id"));
		// An imported plan's title gets a leading asterisk.
		assertEquals("*Roof", plans.getString(plans.getColumnIndex("title")));
		// The text before the first dot is the plan number; for example, an id of 24681357.png
		// gives 24681357, and from that number come the audio and image folders.
		String base = id.substring(0, id.indexOf('.'));
		Cursor notes = db.queryNotes(id);
		notes.moveToFirst();
		String audio = notes.getString(notes.getColumnIndex("audio_path"));
		// The note's audio path must point into the imported plan's own audio folder, and the file
		// must be there.
		assertEquals(PlanNotesApp.getAudioPath(Integer.parseInt(base)) + "a.3gp", audio);
		assertTrue(new File(audio).isFile());
		assertEquals(1, db.queryMeasurements(id).getCount());
		assertTrue(new File(PlanNotesApp.getRootPath() + base + "/images/" + id).isFile());
		return id;
	}

	@Test
	public void importFileIntoFolderAndLinkIntoImported() throws Exception {
		license();
		GalleryListActivity gallery = savedPlan();
		Intent mail = share(true);
		// The archive made by the share is the file to import.
		File tpn = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		shadowOf(gallery).clickMenuItem(R.id.menu_import);
		ImportFileActivity file = Robolectric.buildActivity(ImportFileActivity.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
		file.findViewById(R.id.select_file).performClick();
		// Hands the archive's file URI back to the screen as the result of the picker it started.
		shadowOf(file).receiveResult(shadowOf(file).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(tpn)));
		idle();
		assertEquals("*Roof", text(file.findViewById(R.id.title)));
		// After an import succeeds, the select button hides and the open button shows.
		assertEquals(View.INVISIBLE, file.findViewById(R.id.select_file).getVisibility());
		assertEquals(View.VISIBLE, file.findViewById(R.id.open).getVisibility());
		NoteDatabase db = new NoteDatabase(app).open();
		// An import begun from the gallery menu lands in the default folder.
		String id = importedPlan(db, db.getFolderId("Default Folder"));
		db.close();
		file.findViewById(R.id.open).performClick();
		Intent open = shadowOf(file).getNextStartedActivity();
		assertEquals(PlanNoteActivity.class.getName(), open.getComponent().getClassName());
		// Open passes the editor the imported plan's path, whose file name is the new id.
		assertEquals(id, new File(open.getStringExtra(key(R.string.key_filepath))).getName());

		// The link import adds a second copy of the same plan, in a folder named Imported; the
		// clock moves on one second first.
		ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
		ImportActivity byLink = importLink(link(mail));
		assertEquals("*Roof", text(byLink.findViewById(R.id.title)));
		assertEquals(View.VISIBLE, byLink.findViewById(R.id.open).getVisibility());
		db.open();
		importedPlan(db, db.getFolderId("Imported"));
		db.close();
	}

	/** A file picker's provider: the picked path (parameter p) in the data column, from SQLite as on a device. */
	public static class Picker extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// SQLiteDatabase.create(null) opens an in-memory database whose single row holds the
			// bound parameter, so a URI with p=/x/y.tpn answers /x/y.tpn; the other methods do
			// nothing.
			return SQLiteDatabase.create(null).rawQuery("SELECT ? AS _data", new String[] { u.getQueryParameter("p") });
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A file picked through a provider leaves the screen's cursors open; a rotation while a share or import runs runs it once. */
	@Test
	public void pickedFileAndRotationWhileTasksRun() throws Exception {
		license();
		GalleryListActivity gallery = savedPlan();
		Intent mail = share(true);
		Robolectric.setupContentProvider(Picker.class, "picker");
		shadowOf(gallery).clickMenuItem(R.id.menu_import);
		ActivityController<ImportFileActivity> file = Robolectric.buildActivity(ImportFileActivity.class,
				shadowOf(gallery).getNextStartedActivity()).setup();
		file.get().findViewById(R.id.select_file).performClick();
		// The picked URI carries the archive's file path in its p parameter.
		shadowOf(file.get()).receiveResult(shadowOf(file.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.setData(Uri.parse("content://picker/?p=" + ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())));
		idle();
		// the screen requeries the cursors it manages when it comes back: none may be closed
		for (Cursor c : shadowOf(file.get()).getManagedCursors()) assertFalse(c.isClosed());
		assertEquals("*Roof", text(file.get().findViewById(R.id.title)));

		// rotated while the share, then the link's import, runs: one upload (one message), one plan
		int toasts = ShadowToast.shownToastCount();
		Robolectric.buildActivity(ShareActivity.class, shadowOf(shareFromEditor(2, PlanNotesApp.getImagePath(TS)))
				.getNextStartedActivity()).create().start().resume().recreate();
		idle();
		// Exactly one new toast means the upload ran once across both instances.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
		ImportActivity byLink = Robolectric.buildActivity(ImportActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link(mail)))).create().start().resume().recreate().get();
		idle();
		assertEquals(View.VISIBLE, byLink.findViewById(R.id.open).getVisibility());
		NoteDatabase db = new NoteDatabase(app).open();
		importedPlan(db, db.getFolderId("Imported"));
		db.close();
	}

	/**
	 * Checks the latest dialog and its title without dismissing it.
	 */
	static void assertDialog(int title) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(dialog.getContext().getString(title), text(dialog.findViewById(R.id.titleText)));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Opens the link as a VIEW intent, then idles so that the import task's result has arrived.
	 */
	ImportActivity importLink(String link) {
		ImportActivity byLink = Robolectric.buildActivity(ImportActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		idle();
		return byLink;
	}

	@Test
	public void unlicensedShareAndImportShowLicenceDialogAndStartNothing() throws Exception {
		// No license() call here, so every entry point must stop at the purchase dialog.
		GalleryListActivity gallery = savedPlan();
		shadowOf(gallery).clickMenuItem(R.id.menu_import);
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertDialog(R.string.dialog_purchase_license_title);
		PlanNoteActivity plan = shareFromEditor(2, PlanNotesApp.getImagePath(TS));
		assertNull(shadowOf(plan).getNextStartedActivity());
		assertDialog(R.string.dialog_purchase_license_title);

		// a link, or the file screen reached another way, starts no import either
		importLink("http://com.evvorix.plannotes?127.0.0.1:9/PlanNotes/share/" + TS + ".tpn");
		assertDialog(R.string.dialog_purchase_license_title);
		// No toast shows, whereas a failed download does show one, as the dead-link test checks.
		assertNull(ShadowToast.getLatestToast());
		// Reached straight from an intent with a folder id, the file screen shows the dialog and
		// hides its select button.
		Intent intent = new Intent(app, ImportFileActivity.class).putExtra(key(R.string.key_folder_id), "5000");
		ImportFileActivity file = Robolectric.buildActivity(ImportFileActivity.class, intent).setup().get();
		assertDialog(R.string.dialog_purchase_license_title);
		assertEquals(View.INVISIBLE, file.findViewById(R.id.select_file).getVisibility());
	}

	@Test
	public void wrongFileAndDeadLinkShowMessagesAndImportNothing() throws Exception {
		license();
		GalleryListActivity gallery = savedPlan();
		shadowOf(gallery).clickMenuItem(R.id.menu_import);
		ImportFileActivity file = Robolectric.buildActivity(ImportFileActivity.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
		file.findViewById(R.id.select_file).performClick();
		// The plan's PNG is not an archive, so the import rejects it with the invalid-file message
		// and leaves select visible for another try.
		shadowOf(file).receiveResult(shadowOf(file).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(PlanNotesApp.getImagePath(TS)))));
		idle();
		assertEquals(key(R.string.invalid_file_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, file.findViewById(R.id.select_file).getVisibility());

		// Binding a loopback socket on port 0 and closing it yields a port where nothing listens,
		// so the link's download fails.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		ImportActivity byLink = importLink("http://com.evvorix.plannotes?127.0.0.1:" + closed.getLocalPort() + "/x.tpn");
		assertEquals(key(R.string.invalid_url_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, byLink.findViewById(R.id.open).getVisibility());
		NoteDatabase db = new NoteDatabase(app).open();
		// Only the original plan remains, and no Imported folder was made.
		assertEquals(1, db.queryPicnotes().getCount());
		assertNull(db.getFolderId("Imported"));
		db.close();
	}

	@Test
	public void unsavedPlanAsksToSaveBeforeShare() throws Exception {
		license();
		savedPlan();
		// a new plan from a picked image is unsaved
		PlanNoteActivity plan = shareFromEditor(1, PlanNotesApp.getImagePath(TS));
		// Open type 1 holds the share back behind the save dialog; its positive button saves the
		// plan and then starts sharing.
		assertNull(shadowOf(plan).getNextStartedActivity());
		assertDialog(R.string.dialog_save_first_title);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent next = shadowOf(plan).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		NoteDatabase db = new NoteDatabase(app).open();
		// The share intent carries the new plan's id, which by now has its row in the database.
		assertEquals(1, db.queryPicnote(next.getStringExtra(key(R.string.key_plannote_id))).getCount());
		db.close();
	}
}
