/*
 * Caches the logged-in member process-wide in static fields: the last successful LoginResult, the
 * item summary built from it, and a balance that callers set. getUsn and getMyInfo first call
 * load, which logs in again once when no session is cached but the prefs hold a positive usn.
 * RefreshSession replaces the cache only on success and then stores the usn again. Getters that
 * never call load return empty values instead of triggering a reload.
 */
package com.vellario.android.famy.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import java.util.ArrayList;

/**
 * The logged-in member, as the last LoginProcess returned it. The member's usn is kept in prefs
 * "mypref" MEMBER_USN, which LoginProcess sends.
 */
public class UserSession {

	private static LoginResult session;
	private static FamilySettings myItem;
	private static int balance;
	private static boolean loading;

	/** Logs in again with this device's id; mode "LOGIN", "UPDATE" or "" all refresh from the server. */
	public static void RefreshSession(Context context, String mode) {
		LoginResult result = ServerApi.LoginProcess(context, false, getToken(context));
		// A failed login returns here and keeps the previous session, item summary, balance and
		// stored usn.
		if (!result.IsSuccess)
			return;
		session = result;
		// myItem is rebuilt from the new inventory list in the same step, so after each successful
		// refresh it matches the cached session.
		myItem = ServerApi.setMyItemInfo(result.ItemHaveList);
		// The purchases and charges refresh the session on success, so the balance follows them.
		ServerApi.resetMemberBalance(context, result.MyInfo.Usn);
		// A non-positive usn is never written, so a reply without a valid member cannot overwrite
		// the remembered one, and the -1 default in getUsn stays meaningful.
		if (result.MyInfo.Usn > 0)
			prefs(context).edit().putInt("MEMBER_USN", result.MyInfo.Usn).apply();
	}

	/**
	 * All usn persistence goes through this one private prefs file.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
	}

	/** The device id sent as the login's aid. */
	public static String getToken(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getSessionKey(Context context) {
		return getToken(context);
	}

	/**
	 * Resolution order: the cached session's usn, then the stored usn, then -1 when nothing was
	 * ever stored.
	 */
	public static int getUsn(Context context) {
		load(context);
		return session != null ? session.MyInfo.Usn : prefs(context).getInt("MEMBER_USN", -1);
	}

	/** A new process holds no session: the first reader logs the stored member in again. */
	private static void load(Context context) {
		// Three guards: a session is already cached, a reload is already running, or no positive
		// usn is stored. The loading flag stops a nested call made during RefreshSession from
		// starting a second login.
		if (session != null || loading || prefs(context).getInt("MEMBER_USN", -1) <= 0)
			return;
		loading = true;
		try {
			RefreshSession(context, "LOGIN");
		} finally {
			// Runs in finally, so a refresh that throws still clears the flag and a later reader
			// can retry.
			loading = false;
		}
	}

	public static MemberInfo getMyInfo(Context context) {
		load(context);
		// Without a session this returns a fresh empty MemberInfo instead of null, so getName and
		// getPhone read its default fields rather than failing.
		return session != null ? session.MyInfo : new MemberInfo();
	}

	public static String getName(Context context) {
		return getMyInfo(context).Name;
	}

	public static String getPhone(Context context) {
		return getMyInfo(context).Phone;
	}

	/**
	 * Unlike the getters that take a Context, this never calls load; it returns an empty string
	 * when no session is cached.
	 */
	public static String getPinCode() {
		return session != null ? session.MyInfo.PinCode : "";
	}

	public static String getPlatform(Context context) {
		return "ANDROID";
	}

	public static String getAppInfo(Context context) {
		return session != null ? session.MyInfo.AppInfo : "";
	}

	/**
	 * Returns the session's own list, so adding to it changes the cached inventory, as
	 * HomeActivityTest relies on; without a session it returns a new empty list, and any edits to
	 * that list are lost.
	 */
	public static ArrayList<InventoryItem> getInventoryInfo(Context context) {
		return session != null ? session.ItemHaveList : new ArrayList<InventoryItem>();
	}

	/**
	 * Does nothing without a session; otherwise the caller's list reference becomes the session's,
	 * so later edits to that list show up in getInventoryInfo.
	 */
	public static void setInventoryInfo(Context context, ArrayList<InventoryItem> list) {
		if (session != null)
			session.ItemHaveList = list;
	}

	/** Function items of the session; the login hands out none of this kind. */
	public static ArrayList<FunctionInfo> getFunctionInfo(Context context) {
		return new ArrayList<FunctionInfo>();
	}

	/**
	 * Never calls load; the value stays null until a successful refresh or a setMyItem call.
	 */
	public static FamilySettings getMyItem(Context context) {
		return myItem;
	}

	public static void setMyItem(Context context, FamilySettings settings) {
		myItem = settings;
	}

	public static ArrayList<MemberInfo> getDeviceLostInfo(Context context) {
		return session != null ? session.LostDeviceList : new ArrayList<MemberInfo>();
	}

	/** Reloads the lost-device list with the rest of the session. */
	public static void setDeviceLostInfo(Context context) {
		RefreshSession(context, "UPDATE");
	}

	/**
	 * Kept only in memory, so it starts at 0 in a new process until setBalance is called.
	 */
	public static int getBalance(Context context) {
		return balance;
	}

	public static void setBalance(Context context, int value) {
		balance = value;
	}
	/** A super user is the master of one of his groups. */
	public static boolean getIsSuper(Context context) {
		// Checks every group that ServerApi.getFamilyGroup returns, and a null list counts as no
		// groups. Example: for groups with masterUsn 7 and 9 and a usn of 9, the second pass
		// returns true.
		ArrayList<FamilyGroup> groups = ServerApi.getFamilyGroup(context);
		for (int n = 0; groups != null && n < groups.size(); n++) {
			if (groups.get(n).masterUsn == getUsn(context))
				return true;
		}
		return false;
	}

	/** Language and country, as "ko-KR". */
	public static String getLanguageCode(Context context) {
		// When the locale has no country, the result ends in a hyphen, for example "en-".
		java.util.Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	/** The app's version code, as sent in purchase reports and notice queries. */
	public static int getVersionCode(Context context) {
		try {
			// Any lookup failure yields 0, so callers always get a number.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The device's country, lower case ("kr"). */
	public static String getCountryCode(Context context) {
		// Locale.ROOT keeps the lowercasing independent of the device's language rules.
		return context.getResources().getConfiguration().locale.getCountry().toLowerCase(java.util.Locale.ROOT);
	}
}
