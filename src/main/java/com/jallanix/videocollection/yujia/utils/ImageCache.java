/*
 * Thin wrapper over a Hashtable, so calls from several threads are synchronized; nothing is ever
 * evicted, and a null url or bitmap throws NullPointerException.
 */
package com.jallanix.videocollection.yujia.utils;

import android.graphics.Bitmap;

import java.util.Hashtable;

/**
 * Decoded bitmaps by url, kept in memory for the application's lifetime.
 */
public class ImageCache {
	private Hashtable<String, Bitmap> cache = new Hashtable<String, Bitmap>();

	public boolean isCached(String url) {
		return cache.containsKey(url);
	}

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
