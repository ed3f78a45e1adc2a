/*
 * Shows the app's About screen: a title with a Pro suffix when LicenseUtils reports a license, the
 * installed version, and buttons that send feedback email, open the rating page or show license
 * texts. Both license buttons go through one dialog builder keyed by a kind constant. That
 * dialog's close control is built with this activity as its DialogActionCallback, and
 * onDialogAction dismisses it.
 */
package com.evvorix.plannotes.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.LicenseUtils;
import com.evvorix.plannotes.view.DialogActionCallback;
import com.evvorix.plannotes.view.DialogActionClickListener;
import com.evvorix.plannotes.view.DialogView;

public class AboutActivity extends BaseActivity implements DialogActionCallback{

	private static String TAG = "AboutActivity";
	/**
	 * These two kinds are compile-time constants, which is what lets showLicenseDialog use them as
	 * switch case labels.
	 */
	private final int userLicenseKind = 0;
	private final int openLicensesKind = 1;
	private boolean pending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String title;
		TextView titleView = (TextView) findViewById(R.id.title);
		// The same string feeds the on-screen heading and the action bar title, so both read "<app
		// name> Pro" when licensed.
		boolean isPro = (LicenseUtils.isLicensed(this));
		if (isPro) {
			title = getString(R.string.app_name) + " Pro";
		} else {
			title = getString(R.string.app_name);
		}
		titleView.setText(title);
		getSupportActionBar().setTitle(title);

		Context context = getApplicationContext();
		// Fallback text kept if the package lookup throws; otherwise a versionName of 2.3 yields
		// "Version 2.3".
		String versionName = "Version 1.0.0";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = "Version " + pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// keeps the default version text
		}

		TextView version = (TextView) findViewById(R.id.version);
		version.setText(versionName);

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
			// Unhandled items return false without consulting the superclass, so they are reported
			// as not consumed.
			result = false;
		}

		return result;
	}

	/**
	 * Opens a chooser over apps handling ACTION_SEND, prefilled with the address and subject from
	 * resources; if no activity can start, a short toast is shown instead.
	 */
	public void feedback(View view) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		/* Fill it with Data */
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.email) });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
		/* Send it off to the Activity-Chooser */
		try {
			this.startActivity(Intent.createChooser(emailIntent, "Email:"));
		} catch (ActivityNotFoundException e) {
			// cannot send email for some reason
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();

		}
	};

	public void rateApp(View v) {
		String url = getString(R.string.rate_app_url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Public View-taking handlers like this one have the signature a layout onClick attribute
	 * requires.
	 */
	public void userLicense(View view) {
		showLicenseDialog(userLicenseKind);
	}

	public void openLicenses(View view) {
		showLicenseDialog(openLicensesKind);
	}

	private void showLicenseDialog(int type) {

		Dialog dialog = new Dialog(this, R.style.ics_Dialog);
		LayoutInflater inflater = LayoutInflater.from(this);

		LinearLayout layout = new LinearLayout(this);
		// Inflating against a detached LinearLayout gives the dialog root layout params without
		// attaching it to any parent.
		DialogView view = (DialogView) inflater.inflate(R.layout.dialog, layout, false);

		switch (type) {

		case userLicenseKind:
			view.setTitle(R.string.dialog_user_license_title);
			View body = inflater.inflate(R.layout.user_license, layout, false);
			view.addView(body);

			break;
		case openLicensesKind:
			view.setTitle(R.string.dialog_open_licenses_title);
			View body_ext = inflater.inflate(R.layout.open_license, layout, false);
			view.addView(body_ext);

			break;
		}

		// Only a close control is wired, built with this activity as the callback and the dialog
		// it should close.
		DialogActionClickListener closeButtonListener = new DialogActionClickListener(this, dialog);
		view.setCloseButton(closeButtonListener);

		view.hideButtons();
		dialog.setContentView(view);
		dialog.show();

	}

	@Override
	public final void onDialogAction(Dialog dialog){
		dialog.dismiss();
	}

}
