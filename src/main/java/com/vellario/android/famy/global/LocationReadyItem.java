package com.vellario.android.famy.global;

/**
 * A stored location not yet sent to the server.
 */
public class LocationReadyItem {
	public float accuracy;
	public float speed;
	public String provider;
	public long inDate;
	public long outDate;
	public long regDate;
	public String locationCrypto;
	public int battery;
}
