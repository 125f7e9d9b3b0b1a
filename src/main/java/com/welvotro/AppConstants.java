package com.welvotro;

import android.content.Context;

public final class AppConstants {
	// set by JPushInterface.init
	public static Context appContext;
	// CacheDatabase kind of the reports that could not be sent
	public static final int unsentKind = 1;
}
