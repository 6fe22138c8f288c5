package com.vellario.android.famy.global;

import android.content.Context;

/**
 * Local file names of images loaded from an image server.
 */
public class ImageFileCache {

	private final String dir;

	public ImageFileCache(Context context, String url) {
		dir = context.getCacheDir().getAbsolutePath();
	}

	public String convertUrlToFileName(String url) {
		return dir + "/" + url.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
