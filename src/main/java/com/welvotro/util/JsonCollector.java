package com.welvotro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONArray;

public final class JsonCollector {
	/** The app and device the library runs in, as a JSON array: package, version code, model, SDK level. */
	public static String collect(Context context) {
		JSONArray info = new JSONArray();
		info.put(context.getPackageName());
		try {
			info.put(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			info.put(0);
		}
		info.put(Build.MODEL);
		info.put(Build.VERSION.SDK_INT);
		return info.toString();
	}
}
