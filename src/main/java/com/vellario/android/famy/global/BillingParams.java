/*
 * Package-private holder of one heart product's id, amount and prices.
 */
package com.vellario.android.famy.global;

/**
 * The heart product a Naver purchase is for, as the shop passes it in the intent.
 */
class BillingParams {
	String billingId;
	int amount;
	String price;
	int displayPrice;
}
