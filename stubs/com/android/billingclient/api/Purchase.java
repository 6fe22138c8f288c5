// Stand-in for the early Play Billing Library's Purchase: reads the store's purchase JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final JSONObject json;

	/**
	 * The signature is dropped, whereas the library's Purchase keeps it for getSignature.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		json = new JSONObject(jsonPurchaseInfo);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}
}
