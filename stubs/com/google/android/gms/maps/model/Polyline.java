// Stand-in for Google Maps Android API's Polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<Polyline> map;
	private final List<LatLng> points;

	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		points = new ArrayList<LatLng>(options.getPoints());
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void remove() {
		map.remove(this);
	}
}
