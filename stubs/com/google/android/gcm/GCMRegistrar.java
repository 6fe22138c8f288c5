// Stand-in for the GCM client library's GCMRegistrar: registering makes an id, keeps it in the app's preferences and hands it to
// the app's push service; deliver stands for the push host, bringing the messages queued for this id on the stand-in server.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vellario.android.famy.global.ServerConfig;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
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
		// A random UUID serves as the id; the SDK asks GCM for one, and it arrives later.
		String regId = UUID.randomUUID().toString();
		prefs(context).edit()
				.putString("senderIds", TextUtils.join(",", senderIds))
				.putString("regId", regId)
				.putBoolean("onServer", false)
				.commit();
		send(context, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", regId));
	}

	/**
	 * The push host's delivery: asks the stand-in server (the app's server address) for the messages queued for this device's
	 * registration id and hands each to the app's receiver as GCM does. Returns how many came.
	 */
	public static int deliver(Context context) throws Exception {
		String regId = getRegistrationId(context);
		if (regId.isEmpty())
			return 0;
		JSONArray pushes;
		try (InputStream in = new URL(ServerConfig.serverUrl + "/main.php?api=gcm_receive&reg_id=" + URLEncoder.encode(regId, "UTF-8")).openStream()) {
			pushes = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
		}
		for (int n = 0; n < pushes.length(); n++)
			send(context, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", pushes.getString(n)));
		return pushes.length();
	}

	private static void send(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()).addCategory(context.getPackageName()));
	}

	public static void unregister(Context context) {
		// Only clears the stored id; the SDK sends the request to GCM, and the app's service then
		// gets onUnregistered.
		prefs(context).edit().remove("regId").putBoolean("onServer", false).commit();
	}

	// "" while the device is not registered.
	public static String getRegistrationId(Context context) {
		// The stored id is kept across app updates; the SDK returns "" once the app's version
		// changes.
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
