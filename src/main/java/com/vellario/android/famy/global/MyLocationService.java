/*
 * Runs as a sticky started service that listens to one location provider. For each fix it writes a
 * row to the local location table and sends the fix with the provider status to the server on a
 * worker thread. startLocationUpdate() is the entry point: each call reruns the start command,
 * which drops the old listener before registering the new one. A positive COUNT stops the service
 * after that many fixes, and provider on/off events report with no fix so the server still learns
 * the status.
 */
package com.vellario.android.famy.global;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Location updates of this device, each kept locally and reported to the server (ServerApi.setLastLocation), with whether its providers are on.
 */
public class MyLocationService extends Service implements LocationListener {

	/** Set while the user keeps the BLE scan running in the background: the scanners never stop it then. */
	public static boolean keepBleScan = false;

	/** Starts updates from the engine ("GPS" or "NETWORK") every interval ms; count -1 means no limit. */
	public static void startLocationUpdate(Context context, String engine, int count, long interval) {
		Intent intent = new Intent(context, MyLocationService.class);
		intent.putExtra("ENGINE", engine);
		intent.putExtra("COUNT", count);
		intent.putExtra("INTERVAL", interval);
		context.startService(intent);
	}

	/**
	 * Fixes left before stopping; -1 or 0 never reach the stop, so both mean no limit.
	 */
	private int remaining = -1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts the sticky service; it then falls back to
		// GPS, no limit and 300000 ms.
		String engine = intent == null ? "GPS" : intent.getStringExtra("ENGINE");
		remaining = intent == null ? -1 : intent.getIntExtra("COUNT", -1);
		long interval = intent == null ? 300000L : intent.getLongExtra("INTERVAL", 300000L);
		String provider = "NETWORK".equals(engine) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Removing first keeps one registration per service, so a new command replaces the old
			// provider and interval instead of adding to them.
			manager.removeUpdates(this);
			manager.requestLocationUpdates(provider, interval, 0, this);
		} catch (Exception e) {
			// Any failure is only logged; the service keeps running without updates.
			AppUtil.setLog("MyLocationService : " + e);
		}
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(final Location location) {
		report(location);
		// Example: COUNT 3 goes from 3 to 2, then 2 to 1, then 1 to 0 on the third fix, which
		// stops the service.
		if (remaining > 0 && --remaining == 0)
			stopSelf();
	}

	/** Keeps the fix (if any) in the local location table as waiting to be sent, then reports it and whether a location provider is on. */
	private void report(final Location location) {
		final Context context = this;
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		new Thread(new Runnable() {
			public void run() {
				int usn = UserSession.getUsn(context);
				// The fix time fills both in_date and out_date, while group_sn and reg_date are
				// written as 0.
				if (location != null)
					DatabaseHelper.getInstance(context).getWritableDatabase().execSQL("INSERT INTO location (group_sn, usn, latitude, longitude, in_date, out_date,"
							+ " reg_date, accuracy, log_date, poi_info, battery, provider, speed) VALUES (0, ?, ?, ?, ?, ?, 0, ?, ?, '', ?, ?, ?)",
							new Object[]{usn, location.getLatitude(), location.getLongitude(), location.getTime(), location.getTime(), location.getAccuracy(),
									System.currentTimeMillis(), AppUtil.getBatteryLevel(context), location.getProvider(), location.getSpeed()});
				// ON when either GPS or network is enabled, OFF only when both are off.
				String status = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? "ON" : "OFF";
				MemberInfo me = UserSession.getMyInfo(context);
				ServerApi.setLastLocation(context, usn, me.PartnerSn, me.VersionCode, "Y", status, location,
						null, false, false, null, null, 0, 0, 0, 0, 0, false);
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// A null location skips the local insert and sends only the provider status.
		report(null);
	}

	@Override
	public void onProviderDisabled(String provider) {
		report(null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
