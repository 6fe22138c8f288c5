package com.vellario.android.famy.global;

/**
 * A map position; accuracy carries the zoom level of a scaled view.
 */
public class GeoPoint {
	public double latitude;
	public double longitude;
	public float accuracy;

	public GeoPoint(double latitude, double longitude, float accuracy) {
		this.latitude = latitude; this.longitude = longitude; this.accuracy = accuracy;
	}
}
