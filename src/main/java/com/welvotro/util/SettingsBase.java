package com.welvotro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvotro.AppConstants;

// The library's own preferences file.
public class SettingsBase {
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("welvotro", Context.MODE_PRIVATE);
	}

	static String getString(String key, String defValue) {
		return prefs(AppConstants.appContext).getString(key, defValue);
	}

	static void putString(String key, String value) {
		prefs(AppConstants.appContext).edit().putString(key, value).commit();
	}
}
