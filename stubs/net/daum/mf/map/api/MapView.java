// Stand-in for the Daum map SDK's MapView: a view that keeps its items, centre and zoom and calls its listeners; draws nothing.
package net.daum.mf.map.api;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	public enum MapType { Standard, Satellite, Hybrid }

	public interface MapViewEventListener {
		void onMapViewInitialized(MapView mapView);
		void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint);
		void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);
		void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);
		void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);
		void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);
		void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);
		void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);
		void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
	}

	public interface POIItemEventListener {
		void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);
		@Deprecated
		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);
		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType);
		void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint newMapPoint);
	}

	private final List<MapPOIItem> poiItems = new ArrayList<MapPOIItem>();
	private final List<MapCircle> circles = new ArrayList<MapCircle>();
	private final List<MapPolyline> polylines = new ArrayList<MapPolyline>();
	private MapPoint center = MapPoint.mapPointWithGeoCoord(37.5665, 126.9780);
	private int zoomLevel = 4;
	private MapType mapType = MapType.Standard;
	private MapViewEventListener mapViewEventListener;
	private POIItemEventListener poiItemEventListener;

	public MapView(Activity activity) {
		super(activity);
	}

	public void setMapViewEventListener(MapViewEventListener listener) {
		mapViewEventListener = listener;
	}

	public void setPOIItemEventListener(POIItemEventListener listener) {
		poiItemEventListener = listener;
	}

	// The map is ready once it is on screen.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mapViewEventListener != null) {
			mapViewEventListener.onMapViewInitialized(this);
		}
	}

	public void addPOIItem(MapPOIItem item) {
		poiItems.add(item);
	}

	public void removeAllPOIItems() {
		poiItems.clear();
	}

	public MapPOIItem[] getPOIItems() {
		return poiItems.toArray(new MapPOIItem[0]);
	}

	public void selectPOIItem(MapPOIItem item, boolean animated) {
		if (poiItemEventListener != null) {
			poiItemEventListener.onPOIItemSelected(this, item);
		}
	}

	public void addCircle(MapCircle circle) {
		circles.add(circle);
	}

	public void removeAllCircles() {
		circles.clear();
	}

	public MapCircle[] getCircles() {
		return circles.toArray(new MapCircle[0]);
	}

	public void addPolyline(MapPolyline polyline) {
		polylines.add(polyline);
	}

	public void removeAllPolylines() {
		polylines.clear();
	}

	public MapPolyline[] getPolylines() {
		return polylines.toArray(new MapPolyline[0]);
	}

	/**
	 * Here both listener calls run at once, inside this call, and animated is ignored; the Daum
	 * SDK reports the move as the map engine carries it out.
	 */
	public void setMapCenterPoint(MapPoint point, boolean animated) {
		center = point;
		if (mapViewEventListener != null) {
			mapViewEventListener.onMapViewCenterPointMoved(this, point);
			mapViewEventListener.onMapViewMoveFinished(this, point);
		}
	}

	public void setZoomLevel(int level, boolean animated) {
		zoomLevel = level;
		if (mapViewEventListener != null) {
			mapViewEventListener.onMapViewZoomLevelChanged(this, level);
		}
	}

	public void setMapCenterPointAndZoomLevel(MapPoint point, int level, boolean animated) {
		setZoomLevel(level, animated);
		setMapCenterPoint(point, animated);
	}

	public MapPoint getMapCenterPoint() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setMapType(MapType mapType) {
		this.mapType = mapType;
	}

	public MapType getMapType() {
		return mapType;
	}

	public void touchCalloutBalloon(MapPOIItem item, MapPOIItem.CalloutBalloonButtonType buttonType) {
		if (poiItemEventListener != null) {
			poiItemEventListener.onCalloutBalloonOfPOIItemTouched(this, item, buttonType);
		}
	}
}
