package com.lorvenia.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.MSX;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageResizer {

	private static final String TAG = ImageResizer.class.getSimpleName();

	/**
	 * Decodes the image at uri, halved as many times as it stays at least reqWidth x reqHeight, so
	 * a 3264x2448 photo asked for at 800x600 is decoded at 816x612. Null if it cannot be read.
	 */
	public static Bitmap decodeSampleBitmapFromUri(Uri uri, int reqWidth, int reqHeight, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeUri(uri, options, context);

		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return decodeUri(uri, options, context);
	}

	private static Bitmap decodeUri(Uri uri, BitmapFactory.Options options, Context context) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			MSX.print(TAG, "decodeUri: " + e.toString());
			return null;
		} catch (OutOfMemoryError e) {
			MSX.print(TAG, "out of memory error: " + uri);
			return null;
		} finally {
			CommonUtil.closeStream(in);
		}
	}
}
