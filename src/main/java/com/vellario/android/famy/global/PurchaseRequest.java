/*
 * Plain holder with no logic: a popup fills the public fields it needs and hands the object to its
 * task; fields left unset keep Java defaults.
 */
package com.vellario.android.famy.global;

import android.content.Context;

/**
 * What a buy / modify popup asks for, as its task sends it to the server.
 */
public class PurchaseRequest {
	public int goodsSn;
	public int groupSn;
	public int groupUsn;
	public Context context;
	public String action;
	public int inventorySn;
	public int quantity;
	public String autoRebuy;
	public String itemName;
	public String message;
	public String timeStart;
	public String timeEnd;
	public String interval;
	public String weekday;
	public String notifyFlag;
}
