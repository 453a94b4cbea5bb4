package com.dalnoro.android.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * Bitmaps in memory by key, the least recently used dropped past maxBytes.
 */
public class ImageCache extends LruCache<String, Bitmap> {

	public ImageCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
