/*
 * Opens the store's billing service when created and registers itself as BillingManager.service,
 * through which every billing request then passes; it allows no binding.
 */
package com.evvorix.plannotes.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.MarketBillingService;

/**
 * Service that holds the connection to the store's billing service while the settings screen is open.
 */
public class BillingService extends Service {

	private MarketBillingService store;

	@Override
	public void onCreate() {
		super.onCreate();
		store = new MarketBillingService();
		BillingManager.service = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	final Bundle sendBillingRequest(String method, String itemId) {
		// Each request names the method, this package and the item, whose id is null for the
		// support check.
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putString("PACKAGE_NAME", getPackageName());
		request.putString("ITEM_ID", itemId);
		return store.sendBillingRequest(request);
	}
}
