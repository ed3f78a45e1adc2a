/*
 * Runs the cloud backup settings screen for licensed users, switching between Dropbox (storage
 * type 1) and Google Drive (type 2) and offering account choice, Dropbox logout, backup, recover
 * and clean. Preference listeners are built with the activity, and the static and package-level
 * methods here show confirm dialogs and then start the matching service under a non-cancelable
 * progress spinner. A pending task code survives the Dropbox login round trip, instance-state
 * saves and Drive request results, so onResume or onActivityResult can restart the job after
 * authentication. A local broadcast receiver is registered only between onResume and onPause.
 */
package com.evvorix.plannotes.activity;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.LicenseUtils;
import com.evvorix.plannotes.dropbox.RetainedTask;
import com.evvorix.plannotes.dropbox.DropboxHelper;
import com.evvorix.plannotes.service.BackUpService;
import com.evvorix.plannotes.service.CleanService;
import com.evvorix.plannotes.service.RecoverService;
import com.evvorix.plannotes.view.DialogActionCallback;
import com.evvorix.plannotes.view.DialogActionClickListener;
import com.evvorix.plannotes.view.DialogView;

import java.util.Date;
import java.util.List;

public class CloudPreferenceActivity extends SherlockPreferenceActivity implements DialogActionCallback {
	private Preference cloudStoragePref;
	private Preference gdrivePref;
	private Preference logoutPref;
	ProgressDialog progressDialog;
	private SharedPreferences preferences;
	private String dateFormat;
	private TextView infoView;
	/**
	 * Holder retained across configuration changes: picked up and reattached in onCreate, detached
	 * again in onRetainNonConfigurationInstance.
	 */
	private RetainedTask dropboxHolder = null;
	/**
	 * Job to resume after authentication: 0 none, 1 backup, 2 recover; saved under "TASK" in
	 * instance state.
	 */
	private int pendingTask = 0;
	/**
	 * Cloud choice parsed from preferences: 1 selects Dropbox, 2 Google Drive.
	 */
	int storageType = 1;
	/**
	 * Registered with LocalBroadcastManager in onResume and unregistered in onPause, so it only
	 * receives while the screen is in front.
	 */
	private BroadcastReceiver cloudReceiver = new CloudAuthReceiver(this);

	// DROPBOX
	DropboxHelper dropboxHelper;
	com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> dropboxApi;

	// GOOGLE DRIVE
	com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.cloud_title));

		if (!LicenseUtils.isLicensed(getApplicationContext())) {
			finish();
		}

		// After a configuration change the previous instance's holder is reattached to this
		// activity and its progress dialog shown again.
		dropboxHolder = (RetainedTask) getLastNonConfigurationInstance();
		if (dropboxHolder != null) {
			dropboxHolder.attach(this);
			dropboxHolder.showProgressDialog();
		}

		addPreferencesFromResource(R.xml.cloud_preferences);
		setContentView(R.layout.preference);

		@SuppressWarnings("static-access")
		View info = getLayoutInflater().inflate(R.layout.info, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		addContentView(info, params);

		infoView = (TextView) findViewById(R.id.info);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		dateFormat = preferences.getString("date_format", getString(R.string.default_date_format));
		// Adds time of day to the user's date pattern, e.g. "dd/MM/yyyy" becomes "dd/MM/yyyy
		// HH:mm:ss" for the last backup and recover summaries.
		dateFormat += " HH:mm:ss";
		// The list preference stores the type as a string, so it is parsed; e.g. "2" puts the
		// screen in Google Drive mode.
		storageType = Integer.parseInt(preferences.getString(getString(R.string.preference_key_cloud_storage), getString(R.string.cloud_storage_default_value)));

		/*
		 * Google Drive Preference
		 */
		gdrivePref = findPreference(getString(R.string.preference_key_gdrive_account));
		gdrivePref.setOnPreferenceClickListener(new GdriveAccountClickListener(this));

		logoutPref = findPreference(getString(R.string.preference_key_logout));
		logoutPref.setOnPreferenceClickListener(new LogoutClickListener(this));

		/*
		 * Cloud Storage Type
		 */
		cloudStoragePref = findPreference(getString(R.string.preference_key_cloud_storage));
		cloudStoragePref.setOnPreferenceChangeListener(new CloudStorageChangeListener(this));
		/*
		 * Clean preference
		 */
		Preference clean = findPreference(getString(R.string.preference_key_clean));
		clean.setOnPreferenceClickListener(new CleanClickListener(this));

		// Must run before any Dropbox call, since this is where dropboxApi is created when Google
		// Drive is not selected.
		refreshStorage();

		setupBackupPrefs();

	}

	/**
	 * Shows only the preference for the chosen cloud: Drive mode swaps the logout entry for the
	 * account entry, creates the OAuth2 Drive credential once and restores a saved account name if
	 * one exists; any other type swaps back and creates the Dropbox helper, session and API once.
	 * Both paths end by rewriting the storage summary.
	 */
	final void refreshStorage() {
		PreferenceScreen screen = this.getPreferenceScreen();
		if (storageType == 2) {
			screen.removePreference(logoutPref);
			screen.addPreference(gdrivePref);
			if (credential == null) {
				credential = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(this, "https://www.googleapis.com/auth/drive");
			}
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			String accountName = settings.getString("gdrive_account", "");
			if (!accountName.equals("")) {
				setGdriveAccount(accountName);
			}
		} else {
			screen.addPreference(logoutPref);
			screen.removePreference(gdrivePref);
			if (dropboxHelper == null) {
				dropboxHelper = new DropboxHelper(getApplicationContext());
				com.dropbox.client2.android.AndroidAuthSession session = dropboxHelper.getSession();
				dropboxApi = new com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession>(session);
			}
		}
		updateCloudSummary();
	}

	private void updateCloudSummary() {
		// Update Cloud Summary
		String cloudPrefSummary = getString(R.string.cloud_storage_summary);
		if (storageType == 1) {
			cloudPrefSummary += " Dropbox";
		} else {
			cloudPrefSummary += " Google Drive";
		}
		cloudStoragePref.setSummary(cloudPrefSummary);

	}

	/*
	 * Asks to confirm a backup, or tells that no Google Drive account is chosen
	 */
	static void promptBackup(CloudPreferenceActivity activity) {
		// An empty "gdrive_account" preference means no Drive account was picked, so an
		// explanation is shown instead of the confirm dialog; Dropbox mode always goes straight to
		// confirmation.
		if (activity.storageType == 2
				&& PreferenceManager.getDefaultSharedPreferences(activity).getString("gdrive_account", "").equals("")) {
			activity.showMessageDialog(activity.getString(R.string.dialog_backup_noaccount),
					activity.getString(R.string.dialog_backup_noaccount_msg));
		} else {
			activity.showActionDialog(1);
		}
	}

	/*
	 * Asks to confirm a recovery, or tells that no Google Drive account is chosen
	 */
	static void promptRecover(CloudPreferenceActivity activity) {
		if (activity.storageType == 2
				&& PreferenceManager.getDefaultSharedPreferences(activity).getString("gdrive_account", "").equals("")) {
			activity.showMessageDialog(activity.getString(R.string.dialog_backup_noaccount),
					activity.getString(R.string.dialog_backup_noaccount_msg));
		} else {
			// Same account check as promptBackup, then the recover confirmation, dialog type 2.
			activity.showActionDialog(2);
		}
	}

	final void setupBackupPrefs() {

		updateCloudSummary();
		Preference backupNow = findPreference(getString(R.string.preference_key_backup));
		backupNow.setOnPreferenceClickListener(new BackupClickListener(this));
		// A stored time of 0 means never backed up, so no "Last backup" line is appended;
		// otherwise the formatted time goes on a second line of the summary.
		long last_backup = preferences.getLong("dropbox_lastbackup", 0L);
		String last_backup_msg = "";
		if (last_backup != 0) {
			last_backup_msg = "\nLast backup: " + AppUtils.formatDate(last_backup, dateFormat);
		}
		backupNow.setSummary(getString(R.string.backup_summary) + last_backup_msg);

		Preference recoverNow = findPreference(getString(R.string.preference_key_recover));
		recoverNow.setOnPreferenceClickListener(new RecoverClickListener(this));
		long last_recovered = preferences.getLong("dropbox_lastrecovered", 0L);
		String last_recovered_msg = "";
		if (last_recovered != 0) {
			last_recovered_msg = "\nLast recovered: " + AppUtils.formatDate(last_recovered, dateFormat);
		}
		recoverNow.setSummary(getString(R.string.recover_summary) + last_recovered_msg);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// hierarchical parent activity
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private boolean isServiceRunning(String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; the list is scanned for an exact
		// class-name match, and an empty list yields false.
		final List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		boolean isServiceFound = false;
		for (int i = 0; i < services.size(); i++) {
			if (serviceClassName.equals(services.get(i).service.getClassName())) {
				isServiceFound = true;
				break;
			}
		}

		return isServiceFound;
	}

	/*
	 * BACKUP
	 */
	final void startBackup() {
		// A running BackUpService means a job is already underway, so only a message is shown.
		if (isServiceRunning(BackUpService.class.getName())) {
			showMessageDialog(getString(R.string.dialog_backup_running_title), getString(R.string.dialog_backup_running_msg));
		} else {
			// Recorded before the Dropbox login starts so onResume can call this method again once
			// authentication returns.
			pendingTask = 1;
			if (storageType == 1) {
				// Creates the Dropbox helper and API if they do not exist yet, the same way
				// refreshStorage does.
				if (dropboxHelper == null) {
					dropboxHelper = new DropboxHelper(getApplicationContext());
					com.dropbox.client2.android.AndroidAuthSession session = dropboxHelper.getSession();
					dropboxApi = new com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession>(session);
				}

				if (!dropboxApi.getSession().isLinked()) {
					dropboxApi.getSession().startAuthentication(this);
				}
			}

			if (!isServiceRunning(BackUpService.class.getName())) {
				setInfoText("");
				Intent backupIntent = new Intent(this, BackUpService.class);
				startService(backupIntent);
			}

			showProgress(getString(R.string.backup_msg));

		}
	}

	/*
	 * RECOVER
	 */
	final void startRecover() {

		// Refuses with the running-job message while BackUpService is running.
		if (isServiceRunning(BackUpService.class.getName())) {
			showMessageDialog(getString(R.string.dialog_backup_running_title), getString(R.string.dialog_backup_running_msg));
		} else {
			pendingTask = 2;
			if (storageType == 1) {
				// Relies on dropboxApi having been built by refreshStorage or startBackup; the
				// pending code lets onResume retry after login.
				if (!dropboxApi.getSession().isLinked()) {
					dropboxApi.getSession().startAuthentication(this);
				}
			}

			// Either way the recover spinner is shown; the service is only started when it is not
			// already running.
			if (!isServiceRunning(RecoverService.class.getName())) {
				setInfoText("");
				Intent recoverIntent = new Intent(this, RecoverService.class);
				startService(recoverIntent);
				showProgress(getString(R.string.recover_msg));
			} else {
				showProgress(getString(R.string.recover_msg));
			}
		}
	}

	private void showProgress(String message) {
		// Dismissing the previous dialog first keeps at most one spinner on screen;
		// setCancelable(false) stops the back button from closing it, so it goes away only through
		// dismiss calls such as the one in onPause.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Re-shows the spinner for a job that kept running while the screen was away; recovery is
		// checked first, so it wins if both services run.
		if (hasRunningService(RecoverService.class.getName())) {
			showProgress(getString(R.string.recover_msg));
		} else if (hasRunningService(BackUpService.class.getName())) {
			showProgress(getString(R.string.backup_msg));
		}
		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(cloudReceiver, new IntentFilter("com.evvorix.planotes.broadcast.cloud"));

		if (storageType == 1) {
			// Dropbox
			com.dropbox.client2.android.AndroidAuthSession session = dropboxApi.getSession();

			// True when returning from the Dropbox login flow with success; the session is
			// finished, its token pair stored through the helper, and the pending job restarted
			// before the code is cleared.
			if (session.authenticationSuccessful()) {
				try {
					// Mandatory call to complete the auth
					session.finishAuthentication();

					// Store it locally in our app for later use
					com.dropbox.client2.session.AccessTokenPair tokens = session.getAccessTokenPair();
					dropboxHelper.saveTokens(tokens.key, tokens.secret);

					// Example: a backup that triggered login left pendingTask at 1, so startBackup
					// runs again now that the session is linked, then the code resets to 0.
					if (pendingTask == 2) {
						startRecover();
					} else if (pendingTask == 1) {
						startBackup();
					}
					pendingTask = 0;

				} catch (IllegalStateException e) {
					// A failed finish is reported in the info strip instead of escaping from
					// onResume.
					setInfoText("Could not authenticate with Dropbox:" + e.getLocalizedMessage());

				}
			}
		}

	}

	@Override
	protected void onPause() {
		// Matches the registration in onResume; the spinner is dismissed so no dialog outlives the
		// visible activity, and onResume shows it again if a service still runs.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(cloudReceiver);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		super.onPause();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detached so the retained holder keeps no reference to the activity being destroyed; the
		// next instance reattaches it in onCreate.
		if (dropboxHolder != null) {
			dropboxHolder.detach();
		}
		return dropboxHolder;
	}

	/*
	 * Unlinks the Dropbox session and clears the stored tokens
	 */
	static void logout(CloudPreferenceActivity activity) {
		if (activity.storageType == 1) {
			activity.dropboxApi.getSession().c();
			activity.dropboxHelper.clearTokens();
			activity.setInfoText(activity.getString(R.string.logout_msg));
		}
	}

	public final void setInfoText(String msg) {
		// An empty message hides the strip; any other text shows it.
		if (msg.equals("")) {
			infoView.setVisibility(View.GONE);
		} else {
			infoView.setVisibility(View.VISIBLE);
		}
		infoView.setText(msg);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keeps the pending job across activity recreation so a later login return can still
		// resume it.
		outState.putInt("TASK", pendingTask);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		pendingTask = savedInstanceState.getInt("TASK");

	}

	static void confirmClean(CloudPreferenceActivity activity) {
		activity.showActionDialog(3);
	}

	/**
	 * Builds a confirm dialog by type, 1 backup, 2 recover, 3 clean, each with a continue listener
	 * for that job and a cancel listener given this activity as callback; any other type shows the
	 * bare layout.
	 */
	private void showActionDialog(int type) {

		Dialog dialog = new Dialog(this, R.style.ics_Dialog);
		LayoutInflater inflater = LayoutInflater.from(this);

		LinearLayout layout = new LinearLayout(this);
		DialogView view = (DialogView) inflater.inflate(R.layout.dialog, layout, false);

		DialogActionClickListener negativeListener;
		switch (type) {

		case 2:
			view.setTitle(R.string.dialog_recover_title);
			view.setMessage(R.string.dialog_recover_msg);
			view.setPositiveButton(getString(R.string.btn_continue), new RecoverConfirmListener(this, dialog));

			negativeListener = new DialogActionClickListener(this, dialog);
			view.setNegativeButton(getString(R.string.btn_cancel), negativeListener);
			break;
		case 1:
			view.setTitle(R.string.dialog_backup_title);
			view.setMessage(R.string.dialog_backup_msg);
			view.setPositiveButton(getString(R.string.btn_continue), new BackupConfirmListener(this, dialog));

			negativeListener = new DialogActionClickListener(this, dialog);
			view.setNegativeButton(getString(R.string.btn_cancel), negativeListener);
			break;
		case 3:
			view.setTitle(R.string.dialog_clean_title);
			view.setMessage(R.string.dialog_clean_msg);
			view.setPositiveButton(getString(R.string.btn_continue), new CleanConfirmListener(this, dialog));

			negativeListener = new DialogActionClickListener(this, dialog);
			view.setNegativeButton(getString(R.string.btn_cancel), negativeListener);
			break;
		}

		dialog.setContentView(view);
		dialog.show();

	}
	/**
	 * DialogActionCallback implementation: it only dismisses the dialog passed in.
	 */
	@Override
	public final void onDialogAction(Dialog dialog){
		dialog.dismiss();
	}

	/*
	 * Check if cloud service is running
	 * @params
	 * service class name
	 */
	private boolean hasRunningService(String serviceName) {
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Same scan as isServiceRunning: every running service is listed and compared by class
		// name.
		final List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		boolean isServiceFound = false;
		for (int i = 0; i < services.size(); i++) {
			if (serviceName.equals(services.get(i).service.getClassName())) {
				isServiceFound = true;
				break;
			}
		}

		return isServiceFound;

	}

	/*
	 * Stores the cleanup time and starts the clean service
	 */
	static void startClean(CloudPreferenceActivity activity) {
		// Stores the current time in milliseconds under "last_cleanup", committed synchronously,
		// before CleanService is started.
		long time = new Date().getTime();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putLong("last_cleanup", time);
		editor.commit();
		activity.startService(new Intent(activity, CleanService.class));
	}

	/**
	 * Shows an information dialog with a title, a message body and only a close control; used for
	 * the no-account and job-running notices.
	 */
	final void showMessageDialog(String title, String message) {

		Dialog dialog = new Dialog(this, R.style.ics_Dialog);
		LayoutInflater inflater = LayoutInflater.from(this);

		LinearLayout layout = new LinearLayout(this);
		DialogView view = (DialogView) inflater.inflate(R.layout.dialog, layout, false);
		view.setTitle(title);
		View body = inflater.inflate(R.layout.dialog_msg, layout, false);
		TextView txt = (TextView) body.findViewById(R.id.txt);
		txt.setText(message);
		view.addView(body);

		DialogActionClickListener closeListener = new DialogActionClickListener(this,dialog);
		view.setCloseButton(closeListener);
		view.hideButtons();

		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request 1 returns from the account picker; request 2 on RESULT_OK resumes the pending
		// job, and any other result reopens the picker under request 1.
		switch (requestCode) {
		case 1:
			// A cancelled pick or missing extras changes nothing; a chosen name is committed to
			// "gdrive_account" and set on the credential.
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("gdrive_account", accountName);
					editor.commit();
					setGdriveAccount(accountName);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				if (pendingTask == 2) {
					startRecover();
				} else if (pendingTask == 1) {
					startBackup();
				}
				pendingTask = 0;
			} else {
				startActivityForResult(credential.newChooseAccountIntent(), 1);
			}
			break;

		}

	}

	static void pickGdriveAccount(CloudPreferenceActivity activity) {
		// Needs credential to exist, which refreshStorage ensures only in Drive mode.
		activity.startActivityForResult(activity.credential.newChooseAccountIntent(), 1);
	}

	private void setGdriveAccount(String accountName) {

		// Sets the account on the Drive credential and shows it in the account preference summary.
		credential.setSelectedAccountName(accountName);

		gdrivePref.setSummary(getString(R.string.logout_gdrive_account_summary) + " " + accountName);
	}
}
