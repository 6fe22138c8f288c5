// Stand-in for the Daum map SDK's MapCircle.
package net.daum.mf.map.api;

public class MapCircle {

	private final MapPoint center;
	private final int radius;
	private final int strokeColor;
	private final int fillColor;

	public MapCircle(MapPoint center, int radius, int strokeColor, int fillColor) {
		this.center = center;
		this.radius = radius;
		this.strokeColor = strokeColor;
		this.fillColor = fillColor;
	}

	public MapPoint getCenter() {
		return center;
	}

	public int getRadius() {
		return radius;
	}
}
