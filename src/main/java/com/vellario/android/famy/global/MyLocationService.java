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
 * Location updates of this device, each reported to the server (ServerApi.setLastLocation).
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

	private int remaining = -1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String engine = intent == null ? "GPS" : intent.getStringExtra("ENGINE");
		remaining = intent == null ? -1 : intent.getIntExtra("COUNT", -1);
		long interval = intent == null ? 300000L : intent.getLongExtra("INTERVAL", 300000L);
		String provider = "NETWORK".equals(engine) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			manager.removeUpdates(this);
			manager.requestLocationUpdates(provider, interval, 0, this);
		} catch (Exception e) {
			AppUtil.setLog("MyLocationService : " + e);
		}
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(final Location location) {
		final Context context = this;
		new Thread(new Runnable() {
			public void run() {
				MemberInfo me = UserSession.getMyInfo(context);
				ServerApi.setLastLocation(context, UserSession.getUsn(context), me.PartnerSn, me.VersionCode, "Y", "ON", location,
						null, false, false, null, null, 0, 0, 0, 0, 0, false);
			}
		}).start();
		if (remaining > 0 && --remaining == 0)
			stopSelf();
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
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
