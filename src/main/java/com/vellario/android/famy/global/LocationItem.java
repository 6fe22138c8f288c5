/*
 * Plain holder of one location point of a member: type, serial and index, coordinates with
 * accuracy and provider, in, out, registration and log times, point-of-interest text and battery.
 */
package com.vellario.android.famy.global;

/**
 * One location of a member: a point with its times (type LOCATION/SOS/PAGE_*).
 */
public class LocationItem {
	public String type;
	public int sn;
	public int idx;
	public double latitude;
	public double longitude;
	public float accuracy;
	public String provider;
	public long inDate;
	public long outDate;
	public long regDate;
	public long logDate;
	public String poiInfo;
	public int battery;
	/**
	 * The only field the constructor does not set; it starts empty, so readers get a string until
	 * an address is filled in.
	 */
	public String address = "";

	public LocationItem(String type, int sn, int idx, double latitude, double longitude, float accuracy, String provider,
			long inDate, long outDate, long regDate, long logDate, String poiInfo, int battery) {
		this.type = type; this.sn = sn; this.idx = idx; this.latitude = latitude; this.longitude = longitude;
		this.accuracy = accuracy; this.provider = provider; this.inDate = inDate; this.outDate = outDate;
		this.regDate = regDate; this.logDate = logDate; this.poiInfo = poiInfo; this.battery = battery;
	}
}
