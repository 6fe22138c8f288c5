package com.vellario.android.famy.global;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyLocationService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
