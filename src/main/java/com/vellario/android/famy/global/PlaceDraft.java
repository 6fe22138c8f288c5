package com.vellario.android.famy.global;

/**
 * One POI row (get_poi_list).
 */
public class PlaceDraft {
	public int a;
	public String b;
	public String c;
	public String d;
	public double e;
	public double f;
}
