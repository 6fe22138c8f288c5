/*
 * Stores reply JSON in the "cache" shared preferences. load returns "" for a key that was never
 * saved, and save writes in the background through apply().
 */
package com.vellario.android.famy.global;

import android.content.Context;

/**
 * Keeps the last JSON text of a reply under a key, across restarts.
 */
public class CacheStore {

	public static String load(Context context, String key) {
		return context.getSharedPreferences("cache", Context.MODE_PRIVATE).getString(key, "");
	}

	public static void save(Context context, String key, String json) {
		context.getSharedPreferences("cache", Context.MODE_PRIVATE).edit().putString(key, json).apply();
	}
}
