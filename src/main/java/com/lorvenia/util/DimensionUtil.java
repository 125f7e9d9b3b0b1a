/*
 * Converts between density-independent and physical pixels using the display density, and reports
 * the screen width in pixels.
 */
package com.lorvenia.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimensionUtil {

	public static int dipTopx(float dip, Context context) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = dm.density;
		// Adding 0.5 before the int cast rounds to the nearest value for positive input: 11dp at
		// density 1.5 is 16.5 + 0.5 = 17.
		return (int)(dip * scale + 0.5f);
	}

	public static int px2dip(float pxValue, Context context) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = dm.density;
		return (int)(pxValue / scale + 0.5f);
	}
	
	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}
}
