package com.vellario.android.famy.global;

/**
 * A geofence set on the server (get_geofence_list).
 */
public class Geofence {
	public int geofenceSn;
	public String name;
	public int groupSn;
	public int groupUsn;
	public double latitude;
	public double longitude;
	public int radius;
	public boolean checkIn;
	public boolean checkOut;
}
