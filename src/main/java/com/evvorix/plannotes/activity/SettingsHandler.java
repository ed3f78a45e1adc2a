/*
 * Handles any billing message, ignoring its contents, and switches the settings screen to its
 * purchased state if the latest purchase is PURCHASED.
 */
package com.evvorix.plannotes.activity;

import android.os.Handler;
import android.os.Message;

import com.evvorix.plannotes.billing.BillingManager;
import com.evvorix.plannotes.billing.PurchaseState;

final class SettingsHandler extends Handler {
	final SettingsPreferenceActivity activity;

	SettingsHandler(SettingsPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			// If the latest purchase or its state is null, the resulting exception is swallowed
			// and nothing changes.
			if (BillingManager.latestPurchase.purchaseState.equals(PurchaseState.PURCHASED)) {
				activity.showPurchasedState();
			}
		} catch (Exception e) {
			//Do nothing
		}
	}
}
