// Stand-in for the Daum map SDK's MapPoint.
package net.daum.mf.map.api;

public class MapPoint {

	public static class GeoCoordinate {
		public double latitude;
		public double longitude;

		public GeoCoordinate(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	private final GeoCoordinate geoCoord;

	private MapPoint(double latitude, double longitude) {
		geoCoord = new GeoCoordinate(latitude, longitude);
	}

	/**
	 * Only geographic coordinates here; the Daum SDK's MapPoint also handles other coordinate
	 * systems.
	 */
	public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
		return new MapPoint(latitude, longitude);
	}

	public GeoCoordinate getMapPointGeoCoord() {
		return geoCoord;
	}
}
