package com.lorvenia.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads images into ImageViews off the main thread: memory cache, then disk cache, then
 * processBitmap. Each view is bound to its newest task through a placeholder drawable, so a
 * recycled row never shows an older row's image.
 */
public abstract class ImageWorker {

	protected Context mContext;
	private ImageCache mImageCache;
	private volatile boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	public ImageWorker(Context context) {
		mContext = context;
	}

	/**
	 * Fetches the bitmap for data on a worker thread, e.g. downloads it. Null on failure.
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * The url already names the size to fetch (see IMAGESIZE); width and height are the size the
	 * view shows it at, and the bitmap is cached as fetched. An empty url clears the view.
	 */
	public void loadImage(String url, ImageView imageView, int width, int height) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageDrawable(null);
			return;
		}
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			cancelPotentialWork(url, imageView);
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(url, imageView)) {
			BitmapWorkerTask task = new BitmapWorkerTask(url, imageView);
			imageView.setImageDrawable(new AsyncDrawable(task));
			// The pool, not the serial executor: paused tasks wait, and must not hold up the app's
			// other AsyncTasks.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	/**
	 * While paused (e.g. during a list fling) tasks wait before fetching.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!pauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * While set, tasks still running fetch nothing more and set no image.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Files are written as soon as a bitmap is fetched, so nothing is left to write.
	 */
	public void flushCache() {
	}

	public void closeCache() {
		mImageCache.clearMemoryCache();
	}

	public void clearMemoryCache() {
		mImageCache.clearMemoryCache();
	}

	/**
	 * The files themselves are deleted by FileUtil.removeCache, which calls this.
	 */
	public void clearCacheOnMainThread() {
		mImageCache.clearMemoryCache();
	}

	/**
	 * Cancels the view's task unless it loads the same url. False means that task goes on.
	 */
	private static boolean cancelPotentialWork(String url, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (url.equals(task.url)) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(String url, ImageView imageView) {
			this.url = url;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (mPauseWorkLock) {
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						// cancel(true) interrupts; isCancelled ends the loop.
					}
				}
			}
			Bitmap bitmap = null;
			if (!isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = mImageCache.getBitmapFromDiskCache(url);
				if (bitmap == null) {
					bitmap = processBitmap(url);
				}
			}
			if (bitmap != null) {
				mImageCache.addBitmapToCache(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = getAttachedImageView();
			if (bitmap != null && imageView != null && !mExitTasksEarly) {
				imageView.setImageBitmap(bitmap);
			}
		}

		/**
		 * The view, as long as it is still bound to this task.
		 */
		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			return this == getBitmapWorkerTask(imageView) ? imageView : null;
		}
	}

	/**
	 * Transparent placeholder that remembers the task bound to its ImageView.
	 */
	private static class AsyncDrawable extends ColorDrawable {
		private final WeakReference<BitmapWorkerTask> taskReference;

		public AsyncDrawable(BitmapWorkerTask task) {
			super(Color.TRANSPARENT);
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return taskReference.get();
		}
	}
}
