/*
 * Robolectric tests of CloudPreferenceActivity, covering Dropbox backup, recover and logout,
 * orphan cleaning, and Google Drive backup and recover, each driven through the screen's own
 * preferences. Before each test the licence broadcast is sent and handled. Each test then seeds
 * plans into NoteDatabase and the plan directories, clicks a preference, confirms its dialog, runs
 * the service the screen started until it calls stopSelf, and checks the info text, summaries and
 * files. The Dropbox copy is read from a Dropbox folder on external storage. Drive calls go to a
 * LocalDriveServer that the drive_root_url preference points to. tearDown pauses the screen and
 * stops the server.
 */
package com.evvorix.plannotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dropbox.client2.android.AuthActivity;
import com.evvorix.plannotes.activity.CloudPreferenceActivity;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.service.RecoverService;
import com.google.drive.LocalDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Cloud settings and background services, begun behind the licence broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	/**
	 * The helpers share these fields: open sets controller and cloud, and drive is set only by the
	 * Drive test, so tearDown checks both for null.
	 */
	private Application app;
	private ActivityController<CloudPreferenceActivity> controller;
	private CloudPreferenceActivity cloud;
	private NoteDatabase db;
	private LocalDriveServer drive;

	/**
	 * The licence-check broadcast with licenseresult 1 is sent, and the main looper is idled so
	 * its receiver has run before any screen opens.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.evvorix.plannotes.CHECK_LICENSE").putExtra("licenseresult", 1));
		shadowOf(Looper.getMainLooper()).idle();
		// Created once; each helper opens and closes it around its own use.
		db = new NoteDatabase(app);
	}

	@After
	public void tearDown() {
		// Pauses the screen if a test opened one, and stops the local Drive server so its port is
		// released.
		if (controller != null) controller.pause();
		if (drive != null) drive.stop();
	}

	private void open() {
		// setup() runs the screen through create, start, resume and becoming visible.
		controller = Robolectric.buildActivity(CloudPreferenceActivity.class).setup();
		cloud = controller.get();
	}

	/** a plan with its image (or without), in a folder that exists (or not) */
	private void plan(String id, boolean image, boolean folder) throws Exception {
		// The current time in milliseconds is used both as the folder's id and, as text, as the
		// plan's folder column. With folder false, the plan points at a folder row that does not
		// exist.
		long folderId = new Date().getTime();
		db.open();
		if (folder) db.insertFolder("Default Folder", folderId);
		db.insertPicnote(id, "Plan " + id, String.valueOf(folderId), folderId);
		db.close();
		// The image sits under a directory named after the id without .png; for example, 100.png
		// goes to <root>100/images/100.png. hasPlan builds the same path.
		File file = new File(PlanNotesApp.getRootPath() + id.replace(".png", "") + "/images/" + id);
		file.getParentFile().mkdirs();
		// With image false only the directory exists, which leaves a plan row without its image.
		if (image) new FileOutputStream(file).close();
	}

	private boolean hasPlan(String id) {
		db.open();
		Cursor c = db.queryPicnote(id);
		// Exactly one row must match, and the image file must still exist as well.
		boolean found = c.getCount() == 1;
		c.close();
		db.close();
		return found && new File(PlanNotesApp.getRootPath() + id.replace(".png", "") + "/images/" + id).exists();
	}

	private void deletePlan(String id) {
		db.open();
		// Removes the plan through the app's own delete code, so the test sees what a user delete
		// leaves behind.
		PlanNotesApp.deleteNote(db, id);
		db.close();
	}

	private void click(int key) {
		Preference p = cloud.findPreference(cloud.getString(key));
		// Calls the click listener directly, so the preference must have one set.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/** clicks a preference and Continue in the dialog it opens */
	private void clickAndContinue(int key) {
		click(key);
		// The positive button is the dialog's Continue.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	private String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleText)).getText().toString();
	}

	private String info() {
		return ((TextView) cloud.findViewById(R.id.info)).getText().toString();
	}

	/** runs the last service the app started, as the system would, until it stops */
	private void runService() throws Exception {
		Intent intent = null;
		// Drains the queue of started services and keeps only the last. If none was started,
		// intent stays null and the next line fails the test.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) intent = next;
		// The service class comes from the intent, so one helper runs backup, recover and clean
		// alike.
		Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		// The service works off the main thread, so this polls every 50 ms up to 400 times, which
		// is 20 seconds, for stopSelf; the assert fails a service that never stops.
		for (int i = 0; i < 400 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Lets results posted back to the main thread, such as the info text and summaries, appear
		// before the test asserts on them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the Dropbox sign-in screen opens over the cloud screen and closes: the cloud screen is back */
	private void signIn() {
		Intent signIn = shadowOf(cloud).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
		// The cloud screen is paused while the sign-in activity runs and then resumed, so its
		// resume code sees the finished sign-in.
		controller.pause();
		Robolectric.buildActivity(AuthActivity.class, signIn).setup();
		controller.resume();
	}

	private static boolean contains(File dir, String name) {
		File[] files = dir.listFiles();
		// listFiles returns null for a plain file, and that is treated as an empty directory so
		// the recursion stops at files.
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().equals(name) || contains(f, name)) return true;
		}
		return false;
	}

	private static File remoteBackup() {
		// Removes the storage root from the local backup path and places the rest under Dropbox on
		// external storage. For example, if the root were /sdcard and the temp path
		// /sdcard/p/tmp/, this gives Dropbox/p/tmp/backup.tpn.
		String path = (PlanNotesApp.getTempPath() + "backup.tpn").replace(PlanNotesApp.getStorageRoot(), "");
		return new File(new File(Environment.getExternalStorageDirectory(), "Dropbox"), path);
	}

	private static boolean backedUp(String entry) throws Exception {
		ZipFile zip = new ZipFile(remoteBackup());
		boolean found = zip.getEntry(entry) != null;
		zip.close();
		return found;
	}

	/** the Dropbox backup becomes data.json and a plan image, the image cut short when cut */
	private static void brokenBackup(String json, boolean cut) throws Exception {
		// Overwrites the Dropbox copy. The image is 20000 bytes from a Random seeded with 1, so
		// every run writes the same bytes.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(remoteBackup()));
		zip.putNextEntry(new ZipEntry("data.json"));
		zip.write(json.getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("100/images/100.png"));
		byte[] image = new byte[20000];
		new Random(1).nextBytes(image);
		zip.write(image);
		zip.close();
		RandomAccessFile file = new RandomAccessFile(remoteBackup(), "rw");
		// Random bytes barely compress, so cutting 15000 bytes from the end removes the zip's
		// closing directory and most of the image entry.
		if (cut) file.setLength(file.length() - 15000);
		file.close();
	}

	/**
	 * Signing in restarts the pending backup. The Dropbox copy must then exist and the backup
	 * summary must end with the date, and a recovery must restore the deleted plan. Logout must
	 * remove dropbox_key.
	 */
	@Test
	public void dropboxBackupRecoverAndLogout() throws Exception {
		open();
		plan("100.png", true, true);
		clickAndContinue(R.string.preference_key_backup);
		signIn(); // back from the Dropbox sign-in: the pending backup starts again
		runService();
		assertEquals(cloud.getString(R.string.backup_sucess_msg), info());
		assertTrue(contains(new File(Environment.getExternalStorageDirectory(), "Dropbox"), "backup.tpn"));
		// (?s) lets .* span the earlier summary lines; the last line must be Last backup: followed
		// by yyyy-MM-dd HH:mm:ss.
		assertTrue(cloud.findPreference("backup").getSummary().toString()
				.matches("(?s).*\nLast backup: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")); // one date, one time

		deletePlan("100.png");
		assertFalse(hasPlan("100.png"));
		clickAndContinue(R.string.preference_key_recover);
		runService();
		assertEquals(cloud.getString(R.string.recover_sucess_msg), info());
		assertTrue(hasPlan("100.png"));

		click(R.string.preference_key_logout);
		assertEquals(cloud.getString(R.string.logout_msg), info());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("dropbox_key"));
	}

	@Test
	public void dropboxBackupAgainInFrench() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE); // Dropbox's dates stay English
		try {
			open();
			plan("100.png", true, true);
			clickAndContinue(R.string.preference_key_backup);
			signIn();
			runService();
			plan("200.png", true, true);
			clickAndContinue(R.string.preference_key_backup);
			runService();
			assertEquals(cloud.getString(R.string.backup_sucess_msg), info());
			// The second plan's image in the archive shows that the second backup replaced the
			// first copy.
			assertTrue(backedUp("200/images/200.png"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * A backup with an unreadable file, a recovery from an archive that is not JSON, and a
	 * recovery from a truncated archive must each end with its error text.
	 */
	@Test
	public void dropboxFailuresAreReported() throws Exception {
		open();
		plan("100.png", true, true);
		clickAndContinue(R.string.preference_key_backup);
		signIn();
		runService();
		ZipFile zip = new ZipFile(remoteBackup());
		// Keeps the first backup's valid data.json, read whole because the \A delimiter matches
		// only at the start of the input.
		String json = new Scanner(zip.getInputStream(zip.getEntry("data.json")), "UTF-8").useDelimiter("\\A").next();
		zip.close();

		File gone = new File(PlanNotesApp.getRootPath() + "100/images/gone.png"); // a file that can't be read
		// A symbolic link to a file that does not exist leaves an entry in the plan directory that
		// cannot be read, so the backup fails.
		Files.createSymbolicLink(gone.toPath(), new File(gone.getParent(), "missing").toPath());
		clickAndContinue(R.string.preference_key_backup);
		runService();
		assertEquals("Backup error.  Try again.", info());
		// Removes the link so it cannot affect the recovery steps that follow.
		gone.delete();

		deletePlan("100.png");
		brokenBackup("{", false); // not JSON
		clickAndContinue(R.string.preference_key_recover);
		runService();
		assertEquals("Recover error.  Try again.", info());
		brokenBackup(json, true); // the plan's image cut short
		clickAndContinue(R.string.preference_key_recover);
		runService();
		assertEquals("Recover error.  Try again.", info());
	}

	/**
	 * A recovery started before signing in must report that the session is not authenticated.
	 * After signing in, it must report that the file is missing, and the summary must gain no Last
	 * recovered line.
	 */
	@Test
	public void dropboxUnlinkedAndNothingToRecover() throws Exception {
		open();
		clickAndContinue(R.string.preference_key_recover);
		runService(); // started before the sign-in finished: the session is not linked
		assertEquals(cloud.getString(R.string.err_authenticated), info());
		signIn();
		runService();
		assertEquals("File not found", info());
		assertTrue(cloud.findPreference("recover").getSummary().toString().indexOf("Last recovered") < 0);
	}

	/**
	 * While the screen resumes after signing in, ActivityManager reports RecoverService as
	 * running. The list is emptied again before the service runs, and no progress dialog may be
	 * left showing.
	 */
	@Test
	public void signInWhileRecoveryRunsLeavesNoProgressShown() throws Exception {
		open();
		clickAndContinue(R.string.preference_key_recover);
		RunningServiceInfo running = new RunningServiceInfo();
		running.service = new ComponentName(app, RecoverService.class);
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setServices(Collections.singletonList(running));
		signIn(); // the recovery started before the sign-in still runs
		shadowOf(manager).setServices(Collections.<RunningServiceInfo>emptyList());
		runService();
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	/**
	 * Only the plan that has both its image and its folder may survive the clean, and a plan
	 * directory with no row must be deleted.
	 */
	@Test
	public void cleanRemovesOrphans() throws Exception {
		open();
		plan("100.png", true, true);
		plan("200.png", false, true); // image gone
		plan("300.png", true, false); // folder gone
		new File(PlanNotesApp.getRootPath() + "400/images").mkdirs(); // no plan
		clickAndContinue(R.string.preference_key_clean);
		// last_cleanup is already stored once the dialog is confirmed, before the service has run.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("last_cleanup", 0) > 0);
		runService();
		assertTrue(hasPlan("100.png"));
		assertFalse(hasPlan("200.png"));
		assertFalse(hasPlan("300.png"));
		assertFalse(new File(PlanNotesApp.getRootPath() + "400").exists());
	}

	@Test
	public void googleDriveBackupAndRecover() throws Exception {
		// Port 0 lets the system choose a free port, and getRootUrl reports the port actually
		// used.
		drive = new LocalDriveServer(new File(app.getCacheDir(), "drive"), 0);
		// Committed before open, so every helper the screen builds reads the local server's URL.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("drive_root_url", drive.getRootUrl()).commit();
		Account account = new Account("user@example.com", "com.google");
		// The account must exist in the shadow AccountManager so the chooser result can name it.
		shadowOf(AccountManager.get(app)).addAccount(account);
		open();
		ListPreference storage = (ListPreference) cloud.findPreference("cloud_storage");
		// Mimics a user change: the new value is kept only if the change listener accepts it.
		if (storage.getOnPreferenceChangeListener().onPreferenceChange(storage, "2")) storage.setValue("2");

		click(R.string.preference_key_backup); // no account chosen yet
		assertEquals(cloud.getString(R.string.dialog_backup_noaccount), dialogTitle());
		click(R.string.preference_key_recover);
		assertEquals(cloud.getString(R.string.dialog_backup_noaccount), dialogTitle());

		click(R.string.preference_key_gdrive_account);
		IntentForResult chooser = shadowOf(cloud).getNextStartedActivityForResult();
		// The chooser answers RESULT_OK with the account name, as the real account picker would.
		shadowOf(cloud).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
		assertTrue(cloud.findPreference("gdrive_account").getSummary().toString().endsWith(account.name));

		plan("100.png", true, true);
		clickAndContinue(R.string.preference_key_backup);
		runService(); // Drive asks the user to grant access
		IntentForResult grant = shadowOf(cloud).getNextStartedActivityForResult();
		// The first run must stop for the access grant, which the screen starts with request code
		// 2.
		assertEquals(2, grant.requestCode);
		// With a token stored for the Drive scope, the service's second run gets past the access
		// check.
		AccountManager.get(app).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/drive", "token");
		shadowOf(cloud).receiveResult(grant.intent, Activity.RESULT_OK, null);
		runService();
		assertEquals(cloud.getString(R.string.backup_sucess_msg), info());

		deletePlan("100.png");
		assertFalse(hasPlan("100.png"));
		clickAndContinue(R.string.preference_key_recover);
		runService();
		assertEquals(cloud.getString(R.string.recover_sucess_msg), info());
		assertTrue(hasPlan("100.png"));

		for (File f : new File(app.getCacheDir(), "drive").listFiles()) {
			// Only the .json files survive, so the file is still found but fetching its content
			// fails.
			if (!f.getName().endsWith(".json")) f.delete(); // the download fails
		}
		clickAndContinue(R.string.preference_key_recover);
		runService();
		assertEquals("Error", info());
	}
}
