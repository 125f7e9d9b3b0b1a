package com.welvotro.util;

import android.content.Context;

public final class SettingsReader extends SettingsBase {
	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}
}
