/*
 * Asks the store for a purchase through the BillingService that stores itself in service when
 * created, keeps the answer in latestPurchase, then messages the completed handler.
 * requestPurchase needs that service to exist, while isBillingSupported and stopService treat a
 * null service as no billing. All state is static, so every caller shares one service, one handler
 * and one latest purchase.
 */
package com.evvorix.plannotes.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.MarketBillingService;

/**
 * Asks the store, through the running BillingService, for the purchase of the Pro licence and
 * tells the completed handler when the store has answered.
 */
public final class BillingManager {

	private static final String TAG = "BillingManager";

	static BillingService service;
	private static Handler completedHandler;
	public static Purchase latestPurchase;

	public static final class Purchase {
		public final PurchaseState purchaseState;

		Purchase(PurchaseState purchaseState) {
			this.purchaseState = purchaseState;
		}
	}

	// restrict instantiation
	private BillingManager() {}

	public static void setCompletedHandler(Handler handler) {
		completedHandler = handler;
	}

	public static boolean isBillingSupported() {
		return service != null && service.sendBillingRequest("CHECK_BILLING_SUPPORTED", null)
				.getInt("RESPONSE_CODE") == MarketBillingService.RESULT_OK;
	}

	public static void requestPurchase(Context context, String itemId) {
		Bundle response = service.sendBillingRequest("REQUEST_PURCHASE", itemId);
		// The store's state number indexes PurchaseState, so 0 gives PURCHASED and 1 CANCELED; the
		// enum must keep the store's order.
		latestPurchase = new Purchase(PurchaseState.values()[response.getInt("PURCHASE_STATE")]);
		Log.i(TAG, itemId + ": " + latestPurchase.purchaseState);
		if (completedHandler != null) {
			completedHandler.sendEmptyMessage(0);
		}
	}

	public static void stopService() {
		if (service != null) {
			service.stopSelf();
			service = null;
		}
	}
}
