/*
 * Static helpers with no instance state, apart from the startup flag and a per-address location
 * map. The screens use them for logging, date and phone formatting, device state (network,
 * battery, location providers, BLE support) and shared preferences. Messages reach the open
 * screens through displayMessage: a PushMessage, or a StatusMessage mapped onto one, is turned
 * into JSON by toJson and sent as an app-local broadcast. checkNetworkStatus also updates
 * FamyApplication.offline.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Small helpers shared by the screens and ServerApi: log, dates, device state, local dispatch.
 */
public class AppUtil {

	/** Action of the broadcast the screens receive: a PushMessage, or a StatusMessage, as JSON under "message". */
	public static final String ACTION_DISPLAY_MESSAGE = "com.vellario.android.famy.global.DISPLAY_MESSAGE";

	// Last position seen per BLE device address.
	private static final HashMap<String, Location> bleGperLocation = new HashMap<String, Location>();

	public static void setLog(String msg) {
		// Concatenating with "" turns a null msg into the text "null", so Log.d never gets a null
		// message.
		Log.d("famy", "" + msg);
	}

	/** Shows the text as a short toast; a message without text (an in-app refresh) shows none. */
	public static void setToastMessage(Context context, String msg) {
		if (msg != null && !msg.isEmpty())
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 0 = no network, 1 = Wi-Fi, 2 = mobile or other. */
	public static int getNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager or no active network, the result is 0.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected())
			return 0;
		return ni.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * Callers pass an index into this array as fmt, so entries must keep their positions; append
	 * new patterns only at the end.
	 */
	private static final String[] DATE_FORMATS = {"yyyyMMddHHmmss", "yyyy.MM.dd", "HH:mm", "yyyy.MM.dd HH:mm",
			"MM.dd", "MM.dd HH:mm", "yyyy-MM-dd", "yyyy-MM-dd HH:mm", "HH:mm:ss", "MM.dd HH:mm", "yyyy.MM",
			"yyyyMMdd", "MM/dd", "MM/dd HH:mm", "HH", "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd HH:mm:ss", "yy.MM.dd",
			"yy.MM.dd HH:mm", "yyyy.MM.dd HH:mm", "MM.dd (E)"};

	/** The date (ms) in display format fmt (see DATE_FORMATS); fmt 0 is yyyyMMddHHmmss. */
	public static String setDateToDisp(Context context, long date, int fmt) {
		// An out-of-range fmt falls back to index 0: fmt 21 or -1 both give yyyyMMddHHmmss. A new
		// SimpleDateFormat on each call means no formatter instance is shared between threads.
		String pattern = fmt >= 0 && fmt < DATE_FORMATS.length ? DATE_FORMATS[fmt] : DATE_FORMATS[0];
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(date));
	}

	/** yyyyMMddHHmmss: the first 8 characters are the day. */
	public static String setDateToDisp(Context context, long date) {
		return setDateToDisp(context, date, 0);
	}

	/** The inverse of setDateToDisp(context, date): ms of a yyyyMMddHHmmss text, 0 if unreadable. */
	public static long setDateTime(String text) {
		try {
			// A null or malformed text throws inside the try and gives 0, so 0 also stands for
			// "unreadable".
			return new SimpleDateFormat(DATE_FORMATS[0], Locale.getDefault()).parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Short weekday name of the date (ms). */
	public static String getDateWeekday(Context context, long date, int style) {
		// Uses the default locale's short weekday name; context and style do not affect the
		// result.
		return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(date));
	}

	/** A phone number with dashes: 01012345678 -> 010-1234-5678. */
	public static String setPhoneNumber(String number) {
		if (number == null)
			return "";
		// Only digits and '+' are kept. "+821012345678" keeps its '+', is 13 characters long, and
		// is returned without dashes.
		String d = number.replaceAll("[^0-9+]", "");
		if (d.length() == 11)
			return d.substring(0, 3) + "-" + d.substring(3, 7) + "-" + d.substring(7);
		if (d.length() == 10)
			return d.substring(0, 3) + "-" + d.substring(3, 6) + "-" + d.substring(6);
		// Any other length is returned stripped but undashed: "02-123-4567" becomes the 9-digit
		// "021234567".
		return d;
	}

	/** Dispatches a message inside the app to the open screens. */
	public static void sendBroadcastMessage(Context context, PushMessage msg) {
		displayMessage(context, msg);
	}

	/** A progress status, shown by the open screens as a message of its code. */
	public static void postStatusMessage(Context context, StatusMessage msg) {
		PushMessage push = new PushMessage();
		// Only type and text carry over from the status; every other message field keeps its
		// default.
		push.messageType = msg.Code;
		push.message = msg.Text;
		displayMessage(context, push);
	}

	/** Device, OS and app version, with the caller's tag. */
	public static String getClientEnv(Context context, String tag) {
		String version = "";
		try {
			// If the package lookup fails, version stays "" and the result ends in "/".
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return tag + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + version;
	}

	/** Keeps (or with "" clears) the pending partner-agreement request. */
	public static void setCatchLocMemberRequest(Context context, String request) {
		// Stored in the "mypref" preferences, so an empty string, not a removed key, marks "no
		// request".
		context.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putString("CATCHLOC_MEMBER_REQUEST", request).apply();
	}

	public static Location getBleGperLocation(String address) {
		// Returns null for an address with no entry.
		return bleGperLocation.get(address);
	}

	/** The geofence state last stored for this device. */
	public static int getLocationGeofence(Context context) {
		// Returns 0 when nothing has been stored yet.
		return context.getSharedPreferences("mypref", Context.MODE_PRIVATE).getInt("LOCATION_GEOFENCE", 0);
	}

	public static int getBatteryLevel(Context context) {
		// Registering a null receiver for this sticky action just returns the last battery intent,
		// so nothing stays registered.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null)
			return 0;
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Gives a percentage with integer division: level 45 on a scale of 50 gives 90, and a
		// scale of 0 or less gives 0.
		return scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** Set once a screen's startup has finished (finishStartup). */
	public static boolean startupFinished = false;

	/** The screens call the server on the main thread in places: the thread policy lets them. */
	public static void setStrictMode() {
		// This policy applies to the thread that calls this method.
		android.os.StrictMode.setThreadPolicy(new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	public static void finishStartup(Context context) {
		// A process-wide flag; no code here resets it, so once a screen sets it, it stays true
		// until the process ends.
		startupFinished = true;
	}

	/** No ad network is linked into this build: the banner area stays empty and hidden. */
	public static void showAdBanner(android.app.Activity activity, Context context, android.widget.LinearLayout banner, int type) {
		banner.removeAllViews();
		banner.setVisibility(android.view.View.GONE);
	}

	public static boolean checkDeviceApi18(Context context) {
		// Both checks are needed: API level 18 or higher and the bluetooth_le system feature.
		return Build.VERSION.SDK_INT >= 18 && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
	}

	/** DeviceSettings is the member's device report (JSON); FAKE_LOCATION "Y" marks a mock location. */
	public static boolean isFakeLocation(String deviceSettings) {
		try {
			// Invalid JSON, a missing key or any value other than "Y" all give false.
			return new org.json.JSONObject(deviceSettings).optString("FAKE_LOCATION").equals("Y");
		} catch (Exception e) {
			return false;
		}
	}

	/** The date of the member's newest location stored on the device (0 when none), from which newer ones are asked for. */
	public static long getLastLocationtDate(Context context, FamilyGroup group, int usn) {
		LocationItem last = ServerApi.getMyLocation(context, usn);
		// A member with no stored location gives 0.
		return last == null ? 0 : last.inDate;
	}

	/** The newest last-known location of the device's providers, or null. */
	public static Location getCurrentLocation(Context context) {
		android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// Only enabled providers are checked, and the fix with the latest getTime() wins,
			// whichever provider it came from.
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			// If location permission is missing, the exception is logged and whatever was found so
			// far is returned, which may be null.
			setLog("getCurrentLocation : " + e);
		}
		return best;
	}

	/** Keeps the location reports running after the screen closes. */
	public static void startBackgroundService(Context context) {
		context.startService(new Intent(context, MyLocationService.class));
	}

	/** Shows a message on the open screens: the DISPLAY_MESSAGE broadcast they listen to. */
	public static void displayMessage(Context context, PushMessage msg) {
		Intent intent = new Intent(ACTION_DISPLAY_MESSAGE);
		// Setting the package limits delivery to this app's own receivers.
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", toJson(msg));
		context.sendBroadcast(intent);
	}

	/** The message as the JSON ServerApi.getMessageInfo(Context, String) reads: every key it reads, dates as setDateTime parses them. */
	public static String toJson(PushMessage m) {
		try {
			// Null texts become "" through text(), and a zero date becomes "" instead of the epoch
			// formatted. The key "longtitude" must stay spelled as the reader expects.
			// setDateToDisp ignores its context, so passing null is fine here.
			return new org.json.JSONObject().put("message", text(m.message)).put("message_type", m.messageType).put("group_sn", m.groupSn)
					.put("usn", m.usn).put("to_usn", m.toUsn).put("action_usn", m.actionUsn).put("name", text(m.name)).put("to_name", text(m.toName))
					.put("phone", text(m.phone)).put("to_phone", text(m.toPhone)).put("message_notify", text(m.messageNotify))
					.put("reg_date", m.regDate == 0 ? "" : setDateToDisp(null, m.regDate)).put("img_name", text(m.imgName))
					.put("attach_name", text(m.attachName)).put("latitude", m.latitude).put("longtitude", m.longitude).put("accuracy", m.accuracy)
					.put("location_crypto", text(m.locationCrypto)).put("location_date", m.locationDate == 0 ? "" : setDateToDisp(null, m.locationDate))
					.put("mode", m.mode).put("message_response", text(m.messageResponse)).put("link", text(m.link)).put("link_name", text(m.linkName))
					.toString();
		} catch (org.json.JSONException e) {
			// JSONObject.put rejects NaN or infinite doubles, so a bad latitude, longitude or
			// accuracy makes the whole message "".
			return "";
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	/** Closes the app's screens. */
	public static void finishApplication(Context context) {
		// With a non-Activity context this does nothing.
		if (context instanceof android.app.Activity)
			((android.app.Activity) context).finishAffinity();
	}

	/** Checks the network again and sets the offline flag from it; true when online. */
	public static boolean checkNetworkStatus(Context context) {
		// Updates the shared offline flag as well as returning the result, so other code reading
		// FamyApplication.offline sees the new state.
		FamyApplication.offline = getNetworkStatus(context) == 0;
		return !FamyApplication.offline;
	}
}
