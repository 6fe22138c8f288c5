// Stand-in for the early Play Billing Library's SkuDetailsResponseListener.
package com.android.billingclient.api;

public interface SkuDetailsResponseListener {
	void onSkuDetailsResponse(SkuDetails.SkuDetailsResult skuDetailsResult);
}
