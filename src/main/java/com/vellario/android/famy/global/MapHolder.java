/*
 * Plain holder with no logic; each field stays null until a caller assigns its map.
 */
package com.vellario.android.famy.global;

import com.google.android.gms.maps.GoogleMap;

import net.daum.mf.map.api.MapView;

/**
 * The two maps of a screen: the Google map and the Daum map view.
 */
public class MapHolder {
	public GoogleMap GOOGLE_MAP;
	public MapView DAUM_MAP;
}
