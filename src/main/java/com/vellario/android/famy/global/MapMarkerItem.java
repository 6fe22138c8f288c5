/*
 * Plain data object with no behavior; callers set the public fields directly, including the drawn
 * Marker and a Context, and nothing here checks them.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;

/**
 * One marker to draw (type 2: POI), or the marker whose address is looked up.
 */
public class MapMarkerItem {
	public int type;
	public int idx;
	public int iconRes;
	public double latitude;
	public double longitude;
	public String title;
	public String snippet;
	public String subtitle;
	public Bitmap bitmap;
	public boolean selected;
	public Marker marker;
	public Context context;
}
