/*
 * Plain holder for one purchasable package or past purchase: amounts, bonus, prices, dates,
 * payment and store identifiers.
 */
package com.vellario.android.famy.global;

class BillingInfo {

	String name;
	int amount;
	int bonusAmount;
	int bonusCount;
	int listPrice;
	String displayPrice;
	int discountRate;
	long buyDate;
	String payment;
	int balance;
	String billingId;
	String sku;
	String priceText;
	int quantity;
}
