package com.welvotro.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Utils {
	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
