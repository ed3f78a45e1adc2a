/*
 * Settings screen built from the preferences XML, wiring the about, cloud and purchase preferences
 * to their listeners. When the app is unlicensed, it starts the billing service and registers its
 * handler, so a completed purchase can mark the purchase preference as bought. The service is
 * stopped on destroy only if this screen started it. Back and the home button both leave by
 * reopening the gallery.
 */
package com.evvorix.plannotes.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.LicenseUtils;
import com.evvorix.plannotes.billing.BillingManager;
import com.evvorix.plannotes.billing.BillingService;
import com.evvorix.plannotes.view.DialogActionCallback;

public class SettingsPreferenceActivity extends SherlockPreferenceActivity implements DialogActionCallback {
	
	/**
	 * True only when this instance started the billing service; onDestroy reads it.
	 */
	private boolean billingStarted = false;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.settings_title));

		addPreferencesFromResource(R.xml.preferences);
		
		setContentView(R.layout.preference);
		
		findPreference(getString(R.string.preference_key_about)).setOnPreferenceClickListener(new AboutClickListener(this));
		findPreference(getString(R.string.preference_key_cloud)).setOnPreferenceClickListener(new CloudClickListener(this));
		Preference purchasePreference = findPreference(getString(R.string.preference_key_purchase_pro));
		// A licensed install never starts billing and shows the purchase as done immediately.
		if (LicenseUtils.isLicensed(this)) {
			showPurchasedState();
		} else {
			billingStarted = true;
			startService(new Intent(getApplicationContext(), BillingService.class));
			// handler is a field initializer, so it already exists when onCreate registers it.
			BillingManager.setCompletedHandler(handler);
			purchasePreference.setOnPreferenceClickListener(new PurchaseClickListener(this));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			openGallery();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		
		return consumed;
	}
	
	@Override
	public void onBackPressed() {
		openGallery();
	}
	
	private void openGallery() {
		// The folder id this screen was opened with is forwarded to the gallery; when there is
		// none, the extra is left out.
		String folderId = getIntent().getStringExtra(getString(R.string.key_folder_id));
    	Intent galleryIntent = new Intent(getApplicationContext(), GalleryListActivity.class);
    	if (folderId != null) {
    		galleryIntent.putExtra(getString(R.string.key_folder_id), folderId);
    	}
    	galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(galleryIntent, 1);
        // Finishing after the launch keeps settings out of the back stack.
        finish();
	}
	
	@Override
	public final void onDialogAction(Dialog dialog) {
		dialog.dismiss();
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	if (billingStarted) {
    		BillingManager.stopService();
    	}
    }
	
	@SuppressWarnings("deprecation")
	final void showPurchasedState() {
		Preference purchasePreference = findPreference(getString(R.string.preference_key_purchase_pro));
		purchasePreference.setEnabled(false);
		// The preference is disabled so it cannot be tapped again, and its title gets a PURCHASED
		// suffix.
		purchasePreference.setTitle(getString(R.string.purchase_pro_title) + " (PURCHASED)");
	}
	
	public Handler handler = new SettingsHandler(this);

}
