/*
 * Reverse-geocodes a tapped map marker off the main thread and adds the address to the marker's
 * JSON snippet under "Address", then reopens the info window so the new text shows.
 */
package com.vellario.android.famy.global;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Looks up the address of a tapped marker and writes it into the marker's info-window snippet.
 */
public class AddressLookup {

	/** The lookup running, so a newer tap can cancel it. */
	public static LookupTask task;

	public static class LookupTask extends AsyncTask<MapMarkerItem, Void, String> {
		private MapMarkerItem item;

		@Override
		protected String doInBackground(MapMarkerItem... items) {
			item = items[0];
			return GeoUtil.getGeoCodeAddress(item.context, item.latitude, item.longitude, false);
		}

		@Override
		protected void onPostExecute(String address) {
			// A cancelled lookup is dropped, so only the newest tap can change a snippet; an empty
			// address leaves the snippet unchanged.
			if (isCancelled() || address.equals(""))
				return;
			try {
				// The snippet must be JSON text; if it is not, the error is logged and the marker
				// stays as it was.
				JSONObject json = new JSONObject(item.marker.getSnippet());
				json.put("Address", address);
				item.marker.setSnippet(json.toString());
				item.marker.showInfoWindow();
			} catch (Exception e) {
				AppUtil.setLog("AddressLookup : " + e);
			}
		}
	}
}
