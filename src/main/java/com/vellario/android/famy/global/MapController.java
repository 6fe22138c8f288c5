/*
 * Wraps two map engines behind one set of static calls: a map type of "GOOGLE" drives the holder's
 * GoogleMap, and any other value drives its Daum MapView. Screens use these calls to clear the
 * map, add markers, circles and polylines, and move the camera. Zoom is kept in Google terms and
 * turned into a Daum level as 19 minus the zoom, and back the same way. Shared static state holds
 * the Google ready flag, the last centre and the path times, and the chosen engine is kept in
 * shared preferences, defaulting to Daum.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import net.daum.mf.map.api.MapCircle;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPolyline;
import net.daum.mf.map.api.MapView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The screens' map logic on the Google map ("GOOGLE") or the Daum map ("DAUM") of a MapHolder.
 */
public class MapController {

	/** Set once the Google map is initialised: the screen's startup may run. */
	public static boolean ready = false;
	/** Centre of the last view drawn. */
	public static double lastLatitude = 0;
	public static double lastLongitude = 0;

	/**
	 * The icon table for member markers; icon() wraps any index into it, so with one entry every
	 * index picks the same icon.
	 */
	private static final int[] MARKER_ICONS = { R.drawable.icon_basic };

	/**
	 * Returns whether the chosen engine's view exists; only the Google branch also sets the normal
	 * map type and sets ready, so a Daum init leaves ready as it was.
	 */
	public static boolean initMap(Context context, String mapType, MapHolder holder, int mode) {
		if (mapType.equals("GOOGLE")) {
			if (holder.GOOGLE_MAP == null)
				return false;
			holder.GOOGLE_MAP.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			ready = true;
			return true;
		}
		return holder.DAUM_MAP != null;
	}

	public static void setMapSystem(Context context, String mapSystem) {
		// Stored under MAP_SYSTEM in the mypref preferences, the same file and key that
		// getMapSystem reads.
		context.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putString("MAP_SYSTEM", mapSystem).commit();
	}

	public static String getMapSystem(Context context) {
		return context.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("MAP_SYSTEM", "DAUM");
	}

	/** The Daum map covers Korea only. */
	public static boolean isLocationKorea(Context context, double latitude, double longitude) {
		// A fixed latitude/longitude box, bounds included: 37.5, 127.0 lies inside, while 35.0,
		// 139.7 lies outside because its longitude exceeds 131.9.
		return latitude >= 33.0 && latitude <= 38.7 && longitude >= 124.5 && longitude <= 131.9;
	}

	public static boolean isDaumMapEnable(Context context, double latitude, double longitude) {
		// Both conditions must hold: a stored Daum choice with a point outside the box still
		// returns false.
		return getMapSystem(context).equals("DAUM") && isLocationKorea(context, latitude, longitude);
	}

	public static String getGeoCodeAddress(Context context, double latitude, double longitude, boolean shortName) {
		return GeoUtil.getGeoCodeAddress(context, latitude, longitude, shortName);
	}

	public static void setLastLocation(double latitude, double longitude) {
		lastLatitude = latitude;
		lastLongitude = longitude;
	}

	/** The centre shown and, in accuracy, the zoom level (Daum levels are turned into Google zooms). */
	public static GeoPoint getLastLocation(String mapType, MapHolder holder) {
		if (mapType.equals("GOOGLE")) {
			if (holder.GOOGLE_MAP == null)
				return null;
			LatLng t = holder.GOOGLE_MAP.getCameraPosition().target;
			return new GeoPoint(t.latitude, t.longitude, holder.GOOGLE_MAP.getCameraPosition().zoom);
		}
		MapPoint.GeoCoordinate c = holder.DAUM_MAP.getMapCenterPoint().getMapPointGeoCoord();
		// Turns the Daum level into a Google-style zoom, e.g. level 3 gives 16; animateCamera
		// applies the inverse.
		return new GeoPoint(c.latitude, c.longitude, 19 - holder.DAUM_MAP.getZoomLevel());
	}

	/** Centre of the points (and the anchor, when set) and the zoom at which they all fit. */
	public static GeoPoint setScaledLocation(ArrayList<LatLng> points, LatLng anchor) {
		ArrayList<LatLng> all = new ArrayList<LatLng>(points);
		// An anchor with either coordinate exactly 0 is treated as unset and ignored.
		if (anchor != null && anchor.latitude != 0 && anchor.longitude != 0)
			all.add(anchor);
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : all) {
			minLat = Math.min(minLat, p.latitude); maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude); maxLng = Math.max(maxLng, p.longitude);
		}
		// With no points the extremes are still inverted, so a fixed view at 0, 0 with zoom 2 is
		// returned instead.
		if (all.isEmpty())
			return new GeoPoint(0, 0, 2);
		double span = Math.max(maxLat - minLat, maxLng - minLng);
		// The zoom is the number of halvings of 360 degrees that still cover the span, clamped to
		// 2..17: a span of 0.1 gives log2(3600) ≈ 11.8, floored to 11, and any span up to 0.001
		// gives 17.
		float zoom = span <= 0.001 ? 17 : (float) Math.max(2, Math.min(17, Math.floor(Math.log(360 / span) / Math.log(2))));
		return new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2, zoom);
	}

	public static void setMapClear(Context context, String mapType, MapHolder holder) {
		if (mapType.equals("GOOGLE")) {
			if (holder.GOOGLE_MAP != null)
				holder.GOOGLE_MAP.clear();
		} else if (holder.DAUM_MAP != null) {
			// Daum needs three calls to match GoogleMap.clear, because markers, circles and
			// polylines are removed separately.
			holder.DAUM_MAP.removeAllPOIItems();
			holder.DAUM_MAP.removeAllCircles();
			holder.DAUM_MAP.removeAllPolylines();
		}
	}

	public static void setMapType(Context context, String mapType, MapHolder holder, int type) {
		// Type 2 selects satellite on both engines; any other value gives the normal or standard
		// map.
		if (mapType.equals("GOOGLE")) {
			if (holder.GOOGLE_MAP != null)
				holder.GOOGLE_MAP.setMapType(type == 2 ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
		} else if (holder.DAUM_MAP != null) {
			holder.DAUM_MAP.setMapType(type == 2 ? MapView.MapType.Satellite : MapView.MapType.Standard);
		}
	}

	/** Zoom 0 keeps the current zoom. */
	public static void animateCamera(String mapType, MapHolder holder, LatLng latLng, float zoom) {
		if (mapType.equals("GOOGLE")) {
			if (holder.GOOGLE_MAP != null)
				holder.GOOGLE_MAP.animateCamera(zoom == 0 ? CameraUpdateFactory.newLatLng(latLng) : CameraUpdateFactory.newLatLngZoom(latLng, zoom));
		} else if (holder.DAUM_MAP != null) {
			MapPoint point = MapPoint.mapPointWithGeoCoord(latLng.latitude, latLng.longitude);
			// Zoom 0 only recentres; otherwise the Google zoom becomes a Daum level of 19 minus
			// the zoom, rounded and clamped to 1..14, so zoom 17 gives level 2 and zoom 2 gives
			// 17, clamped to 14.
			if (zoom == 0)
				holder.DAUM_MAP.setMapCenterPoint(point, true);
			else
				holder.DAUM_MAP.setMapCenterPointAndZoomLevel(point, Math.max(1, Math.min(14, Math.round(19 - zoom))), true);
		}
	}

	public static void moveCamera(String mapType, MapHolder holder, LatLng latLng, float zoom) {
		// Delegates to animateCamera, so a move is animated on both engines as well.
		animateCamera(mapType, holder, latLng, zoom);
	}

	public static void addCircle(String mapType, MapHolder holder, LatLng latLng, float radius) {
		if (mapType.equals("GOOGLE")) {
			if (holder.GOOGLE_MAP != null)
				holder.GOOGLE_MAP.addCircle(new CircleOptions().center(latLng).radius(radius)
						.strokeColor(Color.argb(128, 0, 120, 255)).fillColor(Color.argb(40, 0, 120, 255)).strokeWidth(2));
		} else if (holder.DAUM_MAP != null) {
			// Daum circles take an integer radius, so the float radius is truncated; both engines
			// use the same stroke and fill colours.
			holder.DAUM_MAP.addCircle(new MapCircle(MapPoint.mapPointWithGeoCoord(latLng.latitude, latLng.longitude), (int) radius,
					Color.argb(128, 0, 120, 255), Color.argb(40, 0, 120, 255)));
		}
	}

	public static void addPolyline(String mapType, MapHolder holder, ArrayList<LatLng> points) {
		if (mapType.equals("GOOGLE")) {
			if (holder.GOOGLE_MAP != null)
				holder.GOOGLE_MAP.addPolyline(new PolylineOptions().addAll(points).color(Color.RED).width(4));
		} else if (holder.DAUM_MAP != null) {
			// The Daum polyline is built point by point in list order and given only a colour,
			// while the Google one also sets width 4.
			MapPolyline line = new MapPolyline();
			for (LatLng p : points)
				line.addPoint(MapPoint.mapPointWithGeoCoord(p.latitude, p.longitude));
			line.setLineColor(Color.RED);
			holder.DAUM_MAP.addPolyline(line);
		}
	}

	/** A marker; returns the Google marker (null on Daum). */
	private static Marker put(String mapType, MapHolder holder, double latitude, double longitude, String title, String snippet,
			int iconRes, int tag, Object userObject) {
		// Only the Google branch returns a Marker; Daum items are added with their tag and user
		// object and the method returns null, so callers cannot open an info window there.
		if (mapType.equals("GOOGLE")) {
			if (holder.GOOGLE_MAP == null)
				return null;
			return holder.GOOGLE_MAP.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(title)
					.snippet(snippet).icon(BitmapDescriptorFactory.fromResource(iconRes)));
		}
		if (holder.DAUM_MAP != null) {
			MapPOIItem item = new MapPOIItem();
			item.setItemName(title);
			item.setTag(tag);
			item.setMapPoint(MapPoint.mapPointWithGeoCoord(latitude, longitude));
			item.setMarkerType(MapPOIItem.MarkerType.CustomImage);
			item.setCustomImageResourceId(iconRes);
			item.setUserObject(userObject);
			holder.DAUM_MAP.addPOIItem(item);
		}
		return null;
	}

	private static int icon(int markerIndex) {
		// Math.abs keeps a negative index in range: with the one icon, index -5 gives 5 % 1 = 0.
		return MARKER_ICONS[Math.abs(markerIndex) % MARKER_ICONS.length];
	}

	/** A place marker (title, subtitle, icon). */
	public static void addMarker(Context context, String mapType, MapHolder holder, double latitude, double longitude,
			String title, String subtitle, int iconRes) {
		// Passes tag 1 and no user object, whereas member markers use tag 0.
		put(mapType, holder, latitude, longitude, title, subtitle, iconRes, 1, null);
	}

	/** A member marker with its info-window snippet; showInfo opens the info window. */
	public static void addMarker(Context context, String mapType, MapHolder holder, double latitude, double longitude,
			String imgMarker, String name, String snippet, boolean showInfo, boolean isMoving, boolean isPath, boolean isSelected,
			int markerIndex, String type) {
		// The icon comes from markerIndex, and the info window opens only for a Google marker when
		// showInfo is set.
		Marker marker = put(mapType, holder, latitude, longitude, name, snippet, icon(markerIndex), 0, null);
		if (marker != null && showInfo)
			marker.showInfoWindow();
	}

	/** One numbered point of a path. */
	public static void addMarkerPath(Context context, String mapType, MapHolder holder, double latitude, double longitude,
			int number, String name, String snippet, boolean showInfo, boolean isMoving, boolean isPath, int markerIndex) {
		// The number prefixes the name, so point 3 of member "Mom" is titled "3. Mom"; a path
		// point is never marked selected.
		addMarker(context, mapType, holder, latitude, longitude, "", number + ". " + name, snippet, showInfo, isMoving, isPath, false,
				markerIndex, "");
	}

	public static void addMarkerArray(Context context, String mapType, MapHolder holder, ArrayList<MapMarkerItem> items) {
		// Every item gets the basic icon, with the item's type as its tag and the item itself as
		// its user object.
		for (MapMarkerItem item : items)
			put(mapType, holder, item.latitude, item.longitude, item.title, item.snippet, R.drawable.icon_basic, item.type, item);
	}

	public static void addMarkerPoiArray(Context context, String mapType, MapHolder holder, ArrayList<MapMarkerItem> items) {
		for (MapMarkerItem item : items)
			put(mapType, holder, item.latitude, item.longitude, item.title, item.snippet, item.iconRes, item.type, item);
	}

	/** A member marker at the point, the camera moved there (zoom from the accuracy). */
	public static void moveThere(Context context, String mapType, MapHolder holder, double latitude, double longitude, float accuracy,
			String imgMarker, String title, String snippet, boolean showInfo, boolean isMoving, boolean isPath, boolean isSelected,
			int markerIndex, String type) {
		addMarker(context, mapType, holder, latitude, longitude, imgMarker, title, snippet, showInfo, isMoving, isPath, isSelected,
				markerIndex, type);
		// An accuracy over 1000 metres zooms to 13 and anything else to 17, so a rough fix shows a
		// wider area.
		animateCamera(mapType, holder, new LatLng(latitude, longitude), accuracy > 1000 ? 13 : 17);
	}

	/** The info-window text of a point, as JSON (Profile, PinCode, Status, Time, Accuracy, Address, Version, POIInfo, Battery). */
	public static String getInfoWindowSnippet(Context context, int mode, long inDate, long outDate, String profile, String pinCode,
			boolean deviceStatus, boolean locationStatus, boolean timeStatus, String version, float accuracy,
			double latitude, double longitude, String address, int battery) {
		JSONObject json = new JSONObject();
		try {
			// False flags add words and true ones add nothing: with the device off and the time
			// off, the trimmed status is "OFF TIME".
			String status = (deviceStatus ? "" : "OFF ") + (locationStatus ? "" : "ZZZ ") + (timeStatus ? "" : "TIME");
			String time = AppUtil.setDateToDisp(context, inDate, 9);
			// An end time is shown only when it is later than the start, as "start ~ end".
			if (outDate > inDate)
				time += " ~ " + AppUtil.setDateToDisp(context, outDate, 9);
			json.put("Profile", profile == null ? "" : profile);
			json.put("PinCode", pinCode == null ? "" : pinCode);
			json.put("Status", status.trim());
			json.put("Time", inDate == 0 ? "" : time);
			// Accuracy is rounded to whole metres, so 12.6 gives "13m".
			json.put("Accuracy", Math.round(accuracy) + "m");
			json.put("Address", address == null ? "" : address);
			json.put("Version", version == null ? "" : version);
			json.put("POIInfo", "");
			json.put("Battery", battery);
			json.put("Latitude", latitude);
			json.put("Longitude", longitude);
			json.put("Mode", mode);
		} catch (Exception e) {
			AppUtil.setLog("getInfoWindowSnippet : " + e);
		}
		return json.toString();
	}

	/** The times of the path's points, in list order (the all-route view). */
	public static long[] pathDates = new long[0];

	public static void setDate(long[] dates) {
		pathDates = dates;
	}

	/** Moves the camera so the points (and the anchor) all fit. */
	public static void setMapAutoScale(Context context, String mapType, MapHolder holder, ArrayList<LatLng> points, LatLng anchor) {
		// The zoom comes back in the GeoPoint's accuracy field and is passed on as the camera
		// zoom.
		GeoPoint scaled = setScaledLocation(points, anchor);
		animateCamera(mapType, holder, new LatLng(scaled.latitude, scaled.longitude), scaled.accuracy);
	}
}
