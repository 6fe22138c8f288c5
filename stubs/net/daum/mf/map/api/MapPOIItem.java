// Stand-in for the Daum map SDK's MapPOIItem (a marker).
package net.daum.mf.map.api;

import android.view.View;

public class MapPOIItem {

	public enum CalloutBalloonButtonType { MainButton, LeftSideButton, RightSideButton }

	public enum MarkerType { BluePin, RedPin, YellowPin, CustomImage }

	private String itemName;
	private int tag;
	private MapPoint mapPoint;
	private Object userObject;
	private View customCalloutBalloon;
	private MarkerType markerType = MarkerType.BluePin;
	private int customImageResourceId;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public MapPoint getMapPoint() {
		return mapPoint;
	}

	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	/**
	 * Always null in this stub, which has no setter for it; the Daum map SDK returns the view
	 * given to setCustomCalloutBalloon.
	 */
	public View getCustomCalloutBalloon() {
		return customCalloutBalloon;
	}

	public void setMarkerType(MarkerType markerType) {
		this.markerType = markerType;
	}

	public void setCustomImageResourceId(int resourceId) {
		customImageResourceId = resourceId;
	}
}
