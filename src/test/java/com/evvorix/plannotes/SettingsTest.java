/*
 * Drives the settings screen and the screens reached from it: the about and help pages with their
 * back navigation, the purchase entry backed by the billing service, and the cloud entry that the
 * licence broadcast unlocks. The helpers start an activity only after checking that a captured
 * intent names it, tap preferences through the list the way a user does, and send licence results
 * as broadcasts. Each helper that can post work then idles the main looper, so that receivers and
 * posted handlers have run before any assertion reads state.
 */
package com.evvorix.plannotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.evvorix.plannotes.activity.*;
import com.evvorix.plannotes.app.LicenseUtils;
import com.evvorix.plannotes.app.LogUtil;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.billing.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs every message queued on the main looper, so that broadcasts, posted runnables and click
	 * results have landed before the next check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fails at once if the captured intent targets another class, then runs the whole
	 * create-to-resume lifecycle with that intent.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Removes and returns the oldest started intent not yet taken, or null if there is none, so
	 * repeated calls walk through the starts in order.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	// the user taps the entry in the settings list
	private static Preference click(PreferenceActivity settings, int key) {
		// Finds the preference by the string behind the key resource, then finds its row in the
		// adapter by identity.
		Preference preference = settings.findPreference(settings.getString(key));
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				// Clicking the row goes through the list's item-click path; a preference that has
				// no row is never clicked, but it is still returned.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
			}
		}
		idle();
		return preference;
	}

	/**
	 * Broadcasts the licence check with the given result code, then idles so that the receiver has
	 * handled it before the caller looks at the licence state.
	 */
	private static void license(int result) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.evvorix.plannotes.CHECK_LICENSE").putExtra("licenseresult", result));
		idle();
	}

	/**
	 * Checks that the latest dialog shows the expected title in its custom title view, then taps
	 * the positive button and checks that this dismisses the dialog.
	 */
	private static Dialog closeDialog(int title) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(dialog.getContext().getString(title), ((TextView) dialog.findViewById(R.id.titleText)).getText());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		return dialog;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a gallery without extras, selects the menu item and returns the intent that the
	 * selection started, which carries the gallery's folder id.
	 */
	private static Intent menu(int item) {
		GalleryListActivity gallery = Robolectric.buildActivity(GalleryListActivity.class).setup().get();
		shadowOf(gallery).clickMenuItem(item);
		return next(gallery);
	}

	@Test
	public void j12SettingsAboutFromGalleryAndBack() {
		Intent intent = menu(R.id.menu_settings);
		// The settings intent must carry the folder id, because backing out of settings has to
		// reopen the gallery on that same folder, as the last step checks.
		String folderId = intent.getStringExtra("folder_id");
		assertNotNull(folderId);
		SettingsPreferenceActivity settings = start(SettingsPreferenceActivity.class, intent);

		click(settings, R.string.preference_key_about);
		AboutActivity about = start(AboutActivity.class, next(settings));
		assertEquals("PlanNotes", text(about, R.id.title));
		assertEquals("Version 1.0", text(about, R.id.version));
		// The about actions are reached by position among the title's siblings: index 2 mails, 3
		// opens the store page, 4 shows the user licence and 5 the open licences.
		ViewGroup buttons = (ViewGroup) about.findViewById(R.id.title).getParent();
		buttons.getChildAt(2).performClick();
		Intent chooser = next(about);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real mail intent in EXTRA_INTENT, so the recipient list is read
		// from that inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "support@evvorix.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		buttons.getChildAt(3).performClick();
		assertEquals("market://details?id=com.evvorix.plannotes", next(about).getDataString());
		buttons.getChildAt(4).performClick();
		closeDialog(R.string.dialog_user_license_title);
		buttons.getChildAt(5).performClick();
		closeDialog(R.string.dialog_open_licenses_title);
		// The home item finishes the about screen instead of starting a new one.
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());

		// Back on settings starts the gallery again with the same folder id, as well as finishing
		// settings.
		settings.onBackPressed();
		assertEquals(folderId, start(GalleryListActivity.class, next(settings)).getIntent().getStringExtra("folder_id"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void j12HelpShowsPageAndReturnsToFolder() throws Exception {
		Intent intent = menu(R.id.menu_help);
		HelpActivity help = start(HelpActivity.class, intent);
		WebView page = (WebView) help.findViewById(R.id.help);
		// The page loads from the packaged asset; the asset is also read as UTF-8 to show it
		// exists and holds the app name.
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(new String(help.getAssets().open("help.html").readAllBytes(), "UTF-8").contains("PlanNotes"));
		help.onBackPressed();
		assertEquals(intent.getStringExtra("folder_id"), next(help).getStringExtra("folder_id"));
		assertTrue(help.isFinishing());
	}

	@Test
	public void j13PurchaseStoreAnswersUnpaidUnlessTestPays() {
		// The controller is kept so that the screen can be destroyed at the end, and the billing
		// service the screen started is built from its captured intent so that its stop can be
		// seen.
		ActivityController<SettingsPreferenceActivity> screen = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup();
		SettingsPreferenceActivity settings = screen.get();
		BillingService billing = Robolectric.buildService(BillingService.class,
				shadowOf(settings).getNextStartedService()).create().get();

		// With no store answer set, a tap leaves the entry enabled and its title unchanged.
		Preference purchase = click(settings, R.string.preference_key_purchase_pro);
		assertEquals("Purchase PlanNotes Pro", purchase.getTitle());
		assertTrue(purchase.isEnabled());

		// the PURCHASED branch: this test's own store answer; the licence is left alone
		MarketBillingService.answerPurchased("plannotes_001");
		// With a purchased answer the title gains the marker and the entry is disabled, but the
		// licence flag stays false: a purchase reply does not grant the licence.
		click(settings, R.string.preference_key_purchase_pro);
		assertEquals("Purchase PlanNotes Pro (PURCHASED)", purchase.getTitle());
		assertFalse(purchase.isEnabled());
		assertFalse(LicenseUtils.isLicensed(settings));

		// Destroying the screen must make the billing service stop itself.
		screen.destroy();
		assertTrue(shadowOf(billing).isStoppedBySelf());
	}

	@Test
	public void j14LicensedCloudOpensAndAboutSaysPro() {
		// Result 1 grants the licence before settings opens, so the screen starts no billing
		// service and the purchase entry is disabled.
		license(1);
		SettingsPreferenceActivity settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
		assertNull(shadowOf(settings).getNextStartedService());
		assertFalse(settings.findPreference(settings.getString(R.string.preference_key_purchase_pro)).isEnabled());
		click(settings, R.string.preference_key_cloud);
		assertEquals(CloudPreferenceActivity.class.getName(), next(settings).getComponent().getClassName());
		click(settings, R.string.preference_key_about);
		assertEquals("PlanNotes Pro", text(start(AboutActivity.class, next(settings)), R.id.title));
	}

	@Test
	public void j14OnlyResultTwoTakesTheLicenceBack() throws Exception {
		// Creates the storage folders, among them the folder the log file read below is written
		// to.
		PlanNotesApp.createFolders();
		// After 1 grants the licence, the results 0 and 3 leave it in place.
		license(1);
		license(0);
		license(3);
		assertTrue(LicenseUtils.isLicensed(RuntimeEnvironment.getApplication()));
		// Only result 2 takes the licence back, and that is logged under the not-licensed name.
		license(2);
		assertFalse(LicenseUtils.isLicensed(RuntimeEnvironment.getApplication()));
		assertTrue(new String(Files.readAllBytes(new File(LogUtil.logFilePath).toPath()), "UTF-8").contains("LICENSE_NOT_LICENSED"));

		SettingsPreferenceActivity settings = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
		// Without a licence the cloud entry starts nothing and shows the purchase-licence dialog
		// instead.
		click(settings, R.string.preference_key_cloud);
		assertNull(next(settings));
		closeDialog(R.string.dialog_purchase_license_title);
	}
}
