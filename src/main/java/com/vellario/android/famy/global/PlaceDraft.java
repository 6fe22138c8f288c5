/*
 * Plain record of a place and its coordinates, with public fields only.
 */
package com.vellario.android.famy.global;

/**
 * One POI row (get_poi_list).
 */
public class PlaceDraft {
	public int poiSn;
	public String poiType;
	public String poiName;
	public String poiInfo;
	public double latitude;
	public double longitude;
}
