package com.vellario.android.famy.global;

/**
 * Target of a subscription purchase.
 */
public class PurchaseRequest {
	public int goodsSn;
	public int groupSn;
	public int groupUsn;
}
