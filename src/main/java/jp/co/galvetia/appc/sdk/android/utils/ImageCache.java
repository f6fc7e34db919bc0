/*
 * Keeps fetched bitmaps in one static map for the process, locked on each call; no entry is ever
 * removed.
 */
package jp.co.galvetia.appc.sdk.android.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * The images fetched in this process, by url.
 */
public class ImageCache {

	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static synchronized Bitmap getImage(String url) {
		return cache.get(url);
	}

	public static synchronized void setImage(String url, Bitmap image) {
		cache.put(url, image);
	}
}
