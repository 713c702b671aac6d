/*
 * Keeps one lazily built LruCache of bitmaps keyed by string and counted in kilobytes; getInstance
 * hands out the shared instance, and trimMemCache clears it.
 */
package com.dallatia.rxcam.customwidget.stickygridheaders;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The memory cache of the grid thumbnails, an eighth of the heap.
 */
public class NativeImageLoader {

	private static NativeImageLoader mInstance;

	private final LruCache<String, Bitmap> mMemoryCache;

	private NativeImageLoader() {
		// The limit and sizeOf both count kilobytes, so a 256 MB heap gives 268435456 / 1024 / 8 =
		// 32768 KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized NativeImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new NativeImageLoader();
		}
		return mInstance;
	}

	/** Empties the cache. */
	public void trimMemCache() {
		mMemoryCache.evictAll();
	}
}
