package com.android.vending.billing;

import android.os.Bundle;

/*
 * Stand-in for the store's in-app billing service (the Play Store's MarketBillingService, whose one call is
 * sendBillingRequest(Bundle)). No store and no buyer here: it answers that billing is supported, and answers every
 * purchase request with the order unpaid (CANCELED), unless a test called answerPurchased(itemId) for that request.
 */
public class MarketBillingService {

	public static final int RESULT_OK = 0;
	// order states as the store sends them
	public static final int PURCHASED = 0;
	public static final int CANCELED = 1;

	private static String paidItemId;

	// only a test calls this: the next purchase request of itemId is answered PURCHASED
	public static void answerPurchased(String itemId) {
		paidItemId = itemId;
	}

	public Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
			String itemId = request.getString("ITEM_ID");
			response.putInt("PURCHASE_STATE", itemId.equals(paidItemId) ? PURCHASED : CANCELED);
			paidItemId = null;
		}
		return response;
	}
}
