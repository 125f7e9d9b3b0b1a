package com.lorvenia.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.lorvenia.enums.IMAGECACHE;
import com.lorvenia.util.BitmapUtil;

/**
 * A memory cache of bitmaps by url, in front of a folder of image files. The files are the
 * IMAGECACHE folder named by the params, one per url under the url's last path segment, as
 * BitmapUtil reads and writes them.
 */
public class ImageCache {

	private LruCache<String, Bitmap> mMemoryCache;
	/** Null when the params ask for no disk cache. */
	private IMAGECACHE mDiskCacheType;
	private Context mContext;

	public ImageCache(ImageCacheParams params) {
		mContext = params.context;
		// Sized in kilobytes.
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		if (params.initDiskCacheOnCreate) {
			for (IMAGECACHE type : IMAGECACHE.values()) {
				if (type.image_dir.equals(params.uniqueName)) {
					mDiskCacheType = type;
				}
			}
		}
	}

	/**
	 * An existing file is kept as it is.
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
		if (mDiskCacheType != null) {
			BitmapUtil.saveImageFile(url, bitmap, mDiskCacheType, mContext);
		}
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	/**
	 * Reads a file, so it belongs on a worker thread.
	 */
	public Bitmap getBitmapFromDiskCache(String url) {
		return BitmapUtil.loadBitmap(url, mDiskCacheType, mContext);
	}

	public void clearMemoryCache() {
		mMemoryCache.evictAll();
	}

	public static class ImageCacheParams {
		private Context context;
		private String uniqueName;
		private int memCacheSize;
		/** Whether the folder named uniqueName is used as the disk cache. */
		public boolean initDiskCacheOnCreate;

		/**
		 * uniqueName is the folder, one of the IMAGECACHE image_dir values.
		 */
		public ImageCacheParams(Context context, String uniqueName) {
			this.context = context.getApplicationContext();
			this.uniqueName = uniqueName;
		}

		/**
		 * The memory cache gets this share of the app's memory class, e.g. 0.25 of 32 MB is 8 MB.
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			memCacheSize = Math.round(percent * am.getMemoryClass() * 1024);
		}
	}
}
