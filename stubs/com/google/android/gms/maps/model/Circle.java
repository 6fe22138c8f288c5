// Stand-in for Google Maps Android API's Circle.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

	private final List<Circle> map;
	/**
	 * Fixed here; the real Circle also has setters for its center and radius.
	 */
	private final LatLng center;
	private final double radius;

	public Circle(List<Circle> map, CircleOptions options) {
		this.map = map;
		center = options.getCenter();
		radius = options.getRadius();
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public void remove() {
		map.remove(this);
	}
}
