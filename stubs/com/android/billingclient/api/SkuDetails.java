// Stand-in for the early Play Billing Library's SkuDetails: reads the store's product JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SkuDetails {

	public static class SkuDetailsResult {
		private final List<SkuDetails> skuDetailsList;

		public SkuDetailsResult(List<SkuDetails> skuDetailsList) {
			this.skuDetailsList = skuDetailsList;
		}

		public List<SkuDetails> getSkuDetailsList() {
			return skuDetailsList;
		}
	}

	private final JSONObject json;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		json = new JSONObject(jsonSkuDetails);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getPrice() {
		return json.optString("price");
	}
}
