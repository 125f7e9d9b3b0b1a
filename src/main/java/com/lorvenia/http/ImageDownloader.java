package com.lorvenia.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.enums.IMAGECACHE;
import com.lorvenia.enums.TEXT_DRAW_DIRECT;
import com.lorvenia.util.BitmapUtil;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up bitmaps in a hard LRU map of at most 10 entries, then a soft-reference overflow map,
 * then the file cache through BitmapUtil. Both memory maps are cleared after 20 s without a
 * download call.
 */
public class ImageDownloader {
	private static final String TAG = ImageDownloader.class.getSimpleName();
	private Mode mode = Mode.CORRECT;
	private static final int HARD_CACHE_CAPACITY = 10;
	private static final int DELAY_BEFORE_PURGE = 20000;

	private IMAGECACHE cacheMode;
	private Context context;

	/**
	 * Static, so this overflow map is shared by every ImageDownloader. The hard map below belongs
	 * to one instance.
	 */
	private final static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_CAPACITY / 2);

	/**
	 * Access order (true) makes get() move an entry to the newest end. After each put,
	 * removeEldestEntry runs, so the eleventh distinct entry pushes out the oldest.
	 */
	private final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(
				//newest--->[链头]say L3-->L2-->L1-->L0-->[链尾]<---oldest 
				Map.Entry<String, Bitmap> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				// Entries push-out of hard reference cache are transferred to
				// soft reference cache
				//当sHardBitmapCache中缓存的图片个数超过10个时，则移除最老的图片sHardBitmapCache.
				//并且将这个图片添加到sSoftBitmapCache中，然后返回true，不会销毁当前这个最老的图片。
				sSoftBitmapCache.put(eldest.getKey(),
						new SoftReference<Bitmap>(eldest.getValue()));
				// Returning true drops the entry from the hard map. The bitmap stays reachable
				// through the soft reference until the garbage collector clears it.
				return true;
			} else
				return false;
		}
	};

	/**
	 * new Handler() binds to the constructing thread's Looper, so the purge runs on that thread,
	 * and construction needs a thread that has a Looper.
	 */
	private final Handler purgeHandler = new Handler();

	/**
	 * Clears both memory maps once DELAY_BEFORE_PURGE (20000 ms = 20 s) passes with no call to
	 * resetPurgeTimer.
	 */
	private final Runnable purger = new Runnable() {
		public void run() {
			clearCache();
		}
	};

	public ImageDownloader(Context context) {
		this.context = context;
	}

	public ImageDownloader(Mode mode, IMAGECACHE cacheMode, Context context) {
		this.mode = mode;
		this.cacheMode = cacheMode;
		this.context = context;
	}

	/**
	 * Download the specified image from the Internet and binds it to the
	 * provided ImageView. The binding is immediate if the image is found in the
	 * cache and will be done asynchronously otherwise. A null bitmap will be
	 * associated to the ImageView if an error occurs.
	 * 
	 * @param url
	 *            The URL of the image to download.
	 * @param imageView
	 *            The ImageView to bind the downloaded image to.
	 */
	public void download(String url, ImageView imageView) {
		// With a null or empty url, or a null view, nothing happens and the purge timer is not
		// reset.
		if (!TextUtils.isEmpty(url) && null != imageView) {
			resetPurgeTimer();
			Bitmap bitmap = getBitmapFromCache(url);

			if (bitmap == null) {
				forceDownload(url, imageView);
			} else {
				// Cancels any older task bound to this view, so it cannot overwrite the cached
				// bitmap when it finishes.
				cancelPotentialDownload(url, imageView);
				imageView.setImageBitmap(bitmap);
			}

		}
	}

	public void downloadTextDraw(String url, TextView textView,
			TEXT_DRAW_DIRECT TDD) {
		if (!TextUtils.isEmpty(url) && null != textView) {
			resetPurgeTimer();
			Bitmap bitmap = getBitmapFromCache(url);
			// Applied even on a miss: the drawable then wraps a null bitmap until CommonloaderTask
			// sets the loaded one.
			setTextDraw(TDD, textView, bitmap);
			if (bitmap == null) {
				// Text-view tasks are not tracked, so whichever task finishes last sets the
				// drawable.
				CommonloaderTask task = new CommonloaderTask(textView, TDD);
				task.execute(url);
			}
		}
	}

	private void setTextDraw(TEXT_DRAW_DIRECT TDD, TextView textView,
			Bitmap bitmap) {
		Drawable dw = new BitmapDrawable(bitmap);
		switch (TDD) {
		case TOP:
			textView.setCompoundDrawablesWithIntrinsicBounds(null, dw, null,
					null);
			break;
		case BOTTOM:
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					dw);
			break;
		case LEFT:
			textView.setCompoundDrawablesWithIntrinsicBounds(dw, null, null,
					null);
			break;
		case RIGHT:
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, dw,
					null);
			break;
		default:
			break;
		}
	}

	/**
	 * Same as {@link #download(String, ImageView)}, but the image is always
	 * downloaded and the cache is not used.
	 * 
	 * @param url
	 *            The URL of the image to download.
	 * @param imageView
	 *            The ImageView to bind the downloaded image to.
	 */
	private void forceDownload(String url, ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageDrawable(null);
			return;
		}

		// A false result means this view is already loading the same url, so nothing new is
		// started.
		if (cancelPotentialDownload(url, imageView)) {
			switch (mode) {
			// Fetches and binds on the calling thread. A null result is bound as well, but not
			// cached.
			case NO_ASYNC_TASK: {
				Bitmap bitmap = BitmapUtil.getBitmapFromUrl(url);
				addBitmapToCache(url, bitmap);
				imageView.setImageBitmap(bitmap);
				break;
			}
			// The task is not attached to the view, so cancelPotentialDownload cannot find or
			// cancel it later.
			case NO_DOWNLOADED_DRAWABLE: {

				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
				task.execute(url);
				break;
			}
			case CORRECT: {
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
				// The placeholder is set before execute so the view is already linked to this task
				// when the result arrives, and later calls can find and cancel it.
				DownloadedDrawable downloadedDrawable = new DownloadedDrawable(
						task);
				imageView.setImageDrawable(downloadedDrawable);
				task.execute(url);
				break;
			}
			default:
				break;
			}
		}

	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the download in
	 * progress deals with the same url. The download is not stopped in that
	 * case.
	 */
	private static boolean cancelPotentialDownload(String url,
			ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			// url is assigned only in doInBackground, so a task that has not started yet has a
			// null url and is always cancelled here.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active download task (if any) associated
	 *         with this imageView. null if there is no such task.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(
			ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * The actual AsyncTask that will asynchronously download the image.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		/**
		 * Weak, so a pending download does not keep the view, or what holds it, from being
		 * collected.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/**
		 * Actual download method.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			return BitmapUtil.getBitmapFromUrl(url);
		}

		/**
		 * Once the image is downloaded, associates it to the imageView
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task's result becomes null, and addBitmapToCache ignores null.
			if (isCancelled()) {
				bitmap = null;
			}

			// The file is saved only for urls not yet in either memory map, and only in CORRECT
			// mode with a cache mode set. This must run before addBitmapToCache: afterwards
			// containsKey would be true and the file would never be written.
			if ((!sHardBitmapCache.containsKey(url))
					&& (!sSoftBitmapCache.containsKey(url))
					&& mode == Mode.CORRECT && null != cacheMode) {
				BitmapUtil.saveImageFile(url, bitmap, cacheMode, context);
			}

			addBitmapToCache(url, bitmap);

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Change bitmap only if this process is still associated with
				// it
				// Or if we don't use any bitmap to task association
				// (NO_DOWNLOADED_DRAWABLE mode)
				if ((this == bitmapDownloaderTask)
						|| (mode != Mode.CORRECT)) {
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	class CommonloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		/**
		 * Strong reference: the view is held until this task finishes.
		 */
		private final View view;
		private final TEXT_DRAW_DIRECT TDD;

		public CommonloaderTask(View v, TEXT_DRAW_DIRECT tdd) {
			view = v;
			TDD = tdd;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			return BitmapUtil.getBitmapFromUrl(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			// Same order as in BitmapDownloaderTask: write the file before the memory map holds
			// the url.
			if ((!sHardBitmapCache.containsKey(url))
					&& (!sSoftBitmapCache.containsKey(url))) {
				BitmapUtil.saveImageFile(url, bitmap, cacheMode, context);
			}

			addBitmapToCache(url, bitmap);

			if (view instanceof TextView) {
				setTextDraw(TDD, (TextView) view, bitmap);
			}
		}
	}

	/**
	 * Transparent placeholder that remembers the download task bound to an
	 * ImageView.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.WHITE);
			super.setAlpha(0);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		/**
		 * Returns null once the task has been collected, and the view then counts as having no
		 * download.
		 */
		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * Adds this bitmap to the cache.
	 * 
	 * @param bitmap
	 *            The newly downloaded bitmap.
	 */
	private void addBitmapToCache(String url, Bitmap bitmap) {
		// Null bitmaps are never cached, so a failed download is retried on the next request.
		if (bitmap != null) {
			// LinkedHashMap is not thread-safe, and in access order even get() changes its
			// structure, so reads lock too.
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(url, bitmap);
			}
		}
	}

	/**
	 * @param url
	 *            The URL of the image that will be retrieved from the cache.
	 * @return The cached bitmap or null if it was not found.
	 */
	private Bitmap getBitmapFromCache(String url) {
		// First try the hard reference cache
		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(url);
			if (bitmap != null && !bitmap.isRecycled()) {
				// Bitmap found in hard cache
				// Move element to first position, so that it is removed last
				sHardBitmapCache.remove(url);
				sHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		// Then try the soft reference cache
		SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			// Recycled bitmaps cannot be drawn, so they count as misses.
			if (bitmap != null && !bitmap.isRecycled()) {
				// Bitmap found in soft cache
				return bitmap;
			} else {
				// Soft reference has been Garbage Collected
				sSoftBitmapCache.remove(url);
			}
		}

		// Find the bitmap in file cache
		Bitmap bitmap = BitmapUtil.loadBitmap(url, cacheMode, context);
		if (null != bitmap) {
			addBitmapToCache(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * Clears the image cache used internally to improve performance. Note that
	 * for memory efficiency reasons, the cache will automatically be cleared
	 * after a certain inactivity delay.
	 */
	public void clearCache() {
		// Drops references only. The bitmaps are not recycled.
		sHardBitmapCache.clear();
		sSoftBitmapCache.clear();
	}

	/**
	 * Allow a new delay before the automatic cache clear is done.
	 */
	private void resetPurgeTimer() {
		// Removing the old callback first leaves a single pending purge. Each call pushes it a
		// full 20 s later.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	public enum Mode {
		/** Downloads synchronously on the calling thread. */
		NO_ASYNC_TASK,
		/**
		 * Downloads in an AsyncTask without binding the task to the ImageView.
		 */
		NO_DOWNLOADED_DRAWABLE,
		/** Downloads in an AsyncTask bound to the ImageView via a DownloadedDrawable. */
		CORRECT
	}

	/**
	 * Stream whose {@link #skip(long)} falls back to reading a byte when the
	 * underlying stream skips nothing before EOF.
	 */
	public static class FlushedInputStream extends FilterInputStream {
		/**
		 * Skips until n bytes are consumed or EOF is reached. When the wrapped skip makes no
		 * progress, one byte is read instead, e.g. n = 100 with skip returning 0 reads 1 byte and
		 * retries for 99.
		 */
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			// try to force read
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int firstByte = read();
					// read() returns -1 at EOF, so the result can be less than n only at end of
					// stream.
					if (firstByte < 0) {
						break; // we reached EOF
					} else {
						// we read one byte
						bytesSkipped = 1;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}

			return totalBytesSkipped;
		}
	};
}
