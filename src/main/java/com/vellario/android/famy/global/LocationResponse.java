/*
 * Plain holder of a member location reply: the success flag and message, the mode and time range,
 * the latest point with its accuracy and time, and the list of points, all set by the one
 * constructor.
 */
package com.vellario.android.famy.global;

import java.util.ArrayList;

/**
 * Reply of a member location request (get_member_location).
 */
public class LocationResponse {
	public boolean success;
	public String message;
	public int mode;
	public long fromDate;
	public long toDate;
	public double latitude;
	public double longitude;
	public float accuracy;
	public long locationDate;
	public ArrayList<LocationItem> locations;

	public LocationResponse(boolean success, String message, int mode, long fromDate, long toDate, double latitude,
			double longitude, float accuracy, long locationDate, ArrayList<LocationItem> locations) {
		this.success = success; this.message = message; this.mode = mode; this.fromDate = fromDate; this.toDate = toDate;
		this.latitude = latitude; this.longitude = longitude; this.accuracy = accuracy; this.locationDate = locationDate;
		this.locations = locations;
	}
}
