// Stand-in for the Daum map SDK's MapPolyline.
package net.daum.mf.map.api;

import java.util.ArrayList;
import java.util.List;

public class MapPolyline {

	private final List<MapPoint> points = new ArrayList<MapPoint>();
	private int lineColor;

	public void addPoint(MapPoint point) {
		points.add(point);
	}

	public void addPoints(MapPoint[] points) {
		for (MapPoint point : points) {
			this.points.add(point);
		}
	}

	public int getPointCount() {
		return points.size();
	}

	public MapPoint getPoint(int index) {
		return points.get(index);
	}

	public void setLineColor(int color) {
		lineColor = color;
	}
}
