// Stand-in for Facebook SDK 3.x's PlacePickerFragment.
package com.facebook.widget;

import android.location.Location;

import com.facebook.model.GraphPlace;

public class PlacePickerFragment extends PickerFragment<GraphPlace> {

	/**
	 * Kept only; the SDK's fragment searches near the location and shows the title text.
	 */
	private Location location;
	private String titleText;

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public GraphPlace getSelection() {
		return selection.isEmpty() ? null : selection.get(0);
	}
}
