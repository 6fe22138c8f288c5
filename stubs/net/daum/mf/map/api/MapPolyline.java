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

	public void setLineColor(int color) {
		lineColor = color;
	}
}
