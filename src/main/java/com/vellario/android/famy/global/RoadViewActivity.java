/*
 * Opens the road view layout and positions it at the coordinates passed in the intent.
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.os.Bundle;

import roadview.RoadView;

/**
 * The road view of a place on the map (LATITUDE, LONGITUDE).
 */
public class RoadViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing LATITUDE or LONGITUDE extras default to 0, so the view is placed at 0,0.
		setContentView(R.layout.road_view);

		((RoadView) findViewById(R.id.road_view)).setPosition(getIntent().getDoubleExtra("LATITUDE", 0), getIntent().getDoubleExtra("LONGITUDE", 0));
	}
}
