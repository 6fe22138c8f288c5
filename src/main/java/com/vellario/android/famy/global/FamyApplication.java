package com.vellario.android.famy.global;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.KakaoSDK;

import java.util.HashMap;

/**
 * The application: the server state the screens read at startup, the offline flag, the Kakao
 * configuration and the analytics trackers.
 */
public class FamyApplication extends Application {

	public enum TrackerName { APP_TRACKER }

	private static FamyApplication instance;

	/** Filled from ServerApi.checkServerStatus before a screen's startup reads it. */
	public static volatile ServerStatus serverStatus;

	public static boolean offline = false;

	private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		KakaoSDK.init(new KakaoConfigAdapter());
	}

	public static Context getFamyApplicationContext() {
		return instance;
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getPackageName()));
		}
		return trackers.get(trackerId);
	}
}
