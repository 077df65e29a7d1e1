/*
 * Wraps an LruCache that counts each bitmap's size in bytes, so the limit is one eighth of the
 * app's maximum heap.
 */
package cn.melvirio.dpw92.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存里的图片缓存，按key（如视频路径）存取，占用超过八分之一内存时丢掉最久没用的
 */
public class BitmapCache {
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times the number of rows gives the bitmap's pixel memory.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
