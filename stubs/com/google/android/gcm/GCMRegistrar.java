// Stand-in for the GCM client library's GCMRegistrar: registering makes an id and keeps it in the app's preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	// No Google services are needed for the stand-in, so the device and manifest always qualify.
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit()
				.putString("senderIds", TextUtils.join(",", senderIds))
				.putString("regId", UUID.randomUUID().toString())
				.putBoolean("onServer", false)
				.commit();
	}

	public static void unregister(Context context) {
		prefs(context).edit().remove("regId").putBoolean("onServer", false).commit();
	}

	// "" while the device is not registered.
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	public static void onDestroy(Context context) {
	}
}
