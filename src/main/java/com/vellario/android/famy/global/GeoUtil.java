package com.vellario.android.famy.global;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import java.util.List;

/**
 * Reverse geocoding through android.location.Geocoder.
 */
public class GeoUtil {

	/** The address line of a point, or "" when none is found; shortName gives the locality only. */
	public static String getGeoCodeAddress(Context context, double latitude, double longitude, boolean shortName) {
		try {
			List<Address> list = new Geocoder(context).getFromLocation(latitude, longitude, 1);
			if (list != null && list.size() > 0) {
				Address a = list.get(0);
				if (shortName && a.getLocality() != null)
					return a.getLocality();
				return a.getAddressLine(0) == null ? "" : a.getAddressLine(0);
			}
		} catch (Exception e) {
			AppUtil.setLog("getGeoCodeAddress : " + e);
		}
		return "";
	}
}
