/*
 * Starts a license purchase when the purchase preference is tapped, requesting the fixed product
 * id through BillingManager.
 */
package com.evvorix.plannotes.activity;

import android.preference.Preference;

import com.evvorix.plannotes.billing.BillingManager;

final class PurchaseClickListener implements Preference.OnPreferenceClickListener {

    final SettingsPreferenceActivity activity;

    PurchaseClickListener(SettingsPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // If billing is unsupported, the tap does nothing but is still reported as handled.
        if (BillingManager.isBillingSupported()) {
        	//Purchase license
        	BillingManager.requestPurchase(
        	        activity.getApplicationContext(),
        	        "plannotes_001"
        	        );
        }
        return true;
    }
}
