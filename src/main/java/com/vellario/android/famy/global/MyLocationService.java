package com.vellario.android.famy.global;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyLocationService extends Service {

	/** Set while the user keeps the BLE scan running in the background: the scanners never stop it then. */
	public static boolean keepBleScan = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
