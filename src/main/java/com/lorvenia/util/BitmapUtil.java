/*
 * Static helpers that bring bitmaps into memory and into the local image cache. They download raw
 * bytes or decoded bitmaps over HTTP, decode file or content URIs, round corners, and read or
 * write cached image files. The network helpers create and close a fresh AndroidHttpClient on each
 * call and report failures as a null result, logging most of them through MSX.print. loadBitmap
 * and saveImageFile map a url to the same file, a directory chosen by IMAGECACHE plus a name from
 * CommonUtil.splitFileName, so an image saved by one is found by the other.
 */
package com.lorvenia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lorvenia.enums.IMAGECACHE;
import com.lorvenia.http.ImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class BitmapUtil {

	private static final String TAG = BitmapUtil.class.getSimpleName();



	/**
	 * Copies the stream into memory one byte at a time and returns null if a read fails. It closes
	 * only its own buffer, never the stream is.
	 */
	private static byte[] getBytesFromInputStream(InputStream is) {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		byte[] imgdata = null;
		try {
			int ch;
			while((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			imgdata = bytestream.toByteArray();
			bytestream.close();
		} catch (IOException e) {
			MSX.print(TAG, "getBytesFromInputStream error");
		}
		return imgdata;
	}
	/**
	 * Returns null for an empty url, a non-200 status, a missing entity or any caught error,
	 * including running out of memory, which is swallowed without logging.
	 */
	public static byte[] getBytesFromUrl(String url) {
		byte[] data = null;
		if (!TextUtils.isEmpty(url)) {
			final HttpClient client = AndroidHttpClient.newInstance("MSX_IMGLOADER");
			final HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse response = client.execute(httpGet);
				final int statusCode = response.getStatusLine().getStatusCode();
				// This early return still passes through the finally block, so the client is
				// closed on every path that enters the try.
				if (statusCode != HttpStatus.SC_OK) {
					return data;
				}

				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					data = getBytesFromInputStream(entity.getContent());
				}
			} catch (OutOfMemoryError oom) {
				httpGet.abort();
			} catch (IOException e) {
				httpGet.abort();
				MSX.print(TAG, "I/O error while retrieving bitmap from " + url);
			}catch (IllegalStateException e) {
				httpGet.abort();
				MSX.print(TAG, "Incorrect URL: " + url);
			}catch (Exception e) {
				httpGet.abort();
				MSX.print(TAG, "Error while retrieving bitmap from " + url);
			}finally{
				if ((client instanceof AndroidHttpClient)) {
					((AndroidHttpClient)client).close();
				}
			}
		}
		return data;
	}
	/**
	 * Same request flow as getBytesFromUrl, but decodes the body directly into a Bitmap instead of
	 * buffering bytes. It returns null on a non-200 status or a failed decode.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		final HttpClient client = AndroidHttpClient.newInstance("MSX_IMGLOADER");
		final HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return bitmap;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					inputStream = new ImageDownloader.FlushedInputStream(entity.getContent());
					bitmap = BitmapFactory.decodeStream(inputStream);
				} catch (OutOfMemoryError error) {
					MSX.print(TAG, "out of memory error " + url);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					// Runs even after an out-of-memory error during decoding. It closes the
					// wrapper and drains the entity before the outer finally closes the client,
					// and bitmap then stays null.
					entity.consumeContent();
				}				
			}
		} catch (OutOfMemoryError oom) {
			httpGet.abort();
		} catch (IOException e) {
			httpGet.abort();
			MSX.print(TAG, "I/O error while retrieving bitmap from " + url);
		}catch (IllegalStateException e) {
			httpGet.abort();
			MSX.print(TAG, "Incorrect URL: " + url);
		}catch (Exception e) {
			httpGet.abort();
			MSX.print(TAG, "Error while retrieving bitmap from " + url);
		}finally{
			if ((client instanceof AndroidHttpClient)) {
				((AndroidHttpClient)client).close();
			}
		}
		return bitmap;
	}
	/**
	 * 圆角图片
	 * @param bitmap  
	 * @param roundPX  圆角半径，-1 时取宽度的一半
	 * @return
	 */
	public static Bitmap getCornerBitmap(Bitmap bitmap, float roundPX) {
		Bitmap cornerBitmap = null;
		if (bitmap==null) {
			return cornerBitmap;
		}
		try {
			// 得到原图的宽高
			cornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cornerBitmap);

			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectf = new RectF(rect);
			paint.setAntiAlias(true);
			// Starts from a fully transparent canvas, so pixels outside the rounded rectangle stay
			// transparent.
			canvas.drawARGB(0, 0, 0, 0);
			
			// Example: for a 200-pixel-wide image, -1 becomes a radius of 100, which turns a
			// square image into a circle.
			if (roundPX==-1) {
				roundPX = bitmap.getWidth()/2.0f;
			}
			canvas.drawRoundRect(rectf, roundPX, roundPX, paint);
			// SRC_IN keeps the source pixels only where the rounded rectangle was painted,
			// clipping the image to that shape.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (OutOfMemoryError e) {
			return null;
		}
		return cornerBitmap;
	}

	/**
	 * Decodes file URIs straight from their path and content URIs through the content resolver.
	 * Any other scheme, or a failed read, yields null.
	 */
	public static Bitmap getBitmapFromLocalUri(Uri uri,Context context) {
		Bitmap bitmap = null;
		if ("file".equals(uri.getScheme())) {
			bitmap = BitmapFactory.decodeFile(uri.getPath());
		}else if ("content".equals(uri.getScheme())) {
			try {
				bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
			} catch (FileNotFoundException e) {
				MSX.print(TAG, "getBitmapFromUri: " + e.toString());
			} catch (IOException e) {
				MSX.print(TAG, "getBitmapFromUri: " + e.toString());
			}
		}
		return bitmap;
	}
	
	

	/**
	 * If the bitmap is cached locally, decodes it from the cache file,
	 * else returns null
	 * @param url
	 * @param enumCache
	 * @return
	 */
	public static Bitmap loadBitmap(String url, IMAGECACHE enumCache, Context context){
		if(enumCache == null) 	return null;
		Bitmap bmp = null;
		// The cache type picks the directory. Any type other than COMMON or PLACE_CATEGORY leaves
		// file null, so the method returns null.
		String filename = CommonUtil.splitFileName(url);
		File file = null;
		switch (enumCache) {
		case COMMON:
			file =new File(FileUtil.getCacheDir(context), filename);
			break;
		case PLACE_CATEGORY:
			file =new File(FileUtil.getPLaceCategoryImgDir(context), filename);
			break;
		default:
			break;
		}
		if(file!=null && file.exists()){
			bmp = null;
			try {
				bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				MSX.print(TAG, "load bitmap from uri: " + file.getAbsolutePath());
			} catch (OutOfMemoryError oom) {
				MSX.print(TAG, "out of memory error: " + url);
				if (bmp!=null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
		return bmp;
	}
	

	/**
	 * Builds the same directory and file name as loadBitmap, so an image saved here is found again
	 * by loadBitmap for the same url and cache type.
	 */
	public static void saveImageFile(String url, Bitmap bitmap, IMAGECACHE cachetype, Context context) {

		File imgfile = null;
		String filename = CommonUtil.splitFileName(url);
		switch (cachetype) {
		case COMMON:
			imgfile = new File(FileUtil.getCacheDir(context),filename);
			break;
		case PLACE_CATEGORY:
			MSX.print(TAG, url);
			imgfile = new File(FileUtil.getPLaceCategoryImgDir(context),filename);
			break;
		default:
			break;
		}
		// Writes only when the file is absent, so an image that is already cached is never
		// replaced.
		if (imgfile!=null && !imgfile.exists()) {
			FileUtil.saveBmpToSd(bitmap, imgfile, cachetype);
		}
	}
}
