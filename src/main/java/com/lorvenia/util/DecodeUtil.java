package com.lorvenia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class DecodeUtil {

	private static final String TAG = DecodeUtil.class.getSimpleName();

	/**
	 * Scales and centre-crops the bitmap to exactly width x height.
	 */
	public static Bitmap extract(Bitmap bitmap, int width, int height) {
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/**
	 * The clockwise rotation (0, 90, 180 or 270) the image's EXIF orientation asks for. 0 when the
	 * image has none or cannot be read.
	 */
	public static float rotationForImage(Context context, Uri uri) {
		ExifInterface exif = readExif(context, uri);
		if (exif == null) {
			return 0;
		}
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * { latitude, longitude } from the image's EXIF GPS tags, { 0, 0 } when it has none.
	 */
	public static float[] getExifLatLng(Context context, Uri uri) {
		float[] latlng = new float[2];
		ExifInterface exif = readExif(context, uri);
		// getLatLong writes into latlng only when both tags are there.
		if (exif != null) {
			exif.getLatLong(latlng);
		}
		return latlng;
	}

	/**
	 * Reads through the content resolver, so file and content uris both work. Null if the image
	 * cannot be read.
	 */
	private static ExifInterface readExif(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return new ExifInterface(in);
		} catch (IOException e) {
			MSX.print(TAG, "readExif: " + e.toString());
			return null;
		} finally {
			CommonUtil.closeStream(in);
		}
	}
}
