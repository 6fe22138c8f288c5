/*
 * Plain holder of one saved location range: serials, member, name, image, path, data and its
 * times.
 */
package com.vellario.android.famy.global;

/**
 * A saved location range (get_location_save_*).
 */
public class LocationSaveData {
	public int saveSn;
	public int usn;
	public int groupSn;
	public int groupUsn;
	public String name;
	public String imageName;
	public String path;
	public String data;
	public long fromDate;
	public long toDate;
	public long regDate;
}
