/*
 * Logging, version lookup, distance formatting and analytics event helpers. print and d are both
 * gated by the compile-time DEBUG flag, so while it is false nothing reaches logcat. The HTTP
 * event methods report to MobclickAgent. onHttpEventBegin and onHttpEventEnd pair up under one
 * label to time a request, while the host, timeout, other-error and failure methods each record a
 * single event under their own id.
 */
package com.lorvenia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class MSX {
	
	private final static boolean DEBUG = false; // Set true for debugging
	
	/**
	 * Debug log define to know special debug info in the void method
	 * 
	 * @param TAG
	 *            Class name
	 * @param msg
	 *            The debug message
	 */
	public final static void print(String TAG, String msg) {
		if (DEBUG) {
			MSX.d(TAG, msg);
		}
	}
	
	public final static void d(String TAG, String msg) {
		if (DEBUG) {
			Log.d(TAG, ">====> " + msg);
		}
	}

	/**
	 * 获取Apk的版本code
	 * 
	 * @param context
	 * @return
	 */
	public static int getNativeVersion(Context context) {
		// Falls back to 1 when the package info cannot be found.
		int versionCode = 1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			print("getVersion", "can not get VersionCode");
		}

		print("######version_code######", "" + versionCode);

		return versionCode;
	}

	/**
	 * 统一距离显示格式
	 * 
	 * @param distance
	 * @return
	 */
	public static String getDistanceDesc(final double distance) {
		final String s;
		// Above 1000 the distance is shown in kilometres with one decimal, otherwise in whole
		// metres. DecimalFormat rounds half-even, so 1049 gives 1.0 km and 999.6 gives 1000 m,
		// while exactly 1000 stays in metres.
		if (distance > 1000) {
			final DecimalFormat df = new DecimalFormat("#.0");
			s = String.format("距离%s公里", df.format(distance / 1000));
		} else {
			final DecimalFormat df = new DecimalFormat("#");
			s = String.format("距离%s米", df.format(distance));
		}
		return s;
	}
	
	public static int getSDKVersionNumber() {
		int sdkVersion = Build.VERSION.SDK_INT;
		
		print("####getSDKVersionNumber####", "api-version: " + sdkVersion);

		return sdkVersion;
	}

	private static final String REQUEST_EVENT_ID = "ZERG_MSXHTTP";
	private static final String REQUEST_FAIL_EVENT_ID = "ZERG_MSXHTTP_FAIL";

	/**
	 * 记录各个请求
	 * 
	 * @param context
	 * @param req
	 *            接口ID
	 */
	public static void onHttpEventBegin(Context context, String req) {
		// Starts a timed event under REQUEST_EVENT_ID labelled with the request id; onHttpEventEnd
		// with the same label ends it.
		MobclickAgent.onEventBegin(context, REQUEST_EVENT_ID, req);
	}

	public static void onHttpEventEnd(Context context, String req) {
		MobclickAgent.onEventEnd(context, REQUEST_EVENT_ID, req);
	}

	/**
	 * 记录请求失败的情况
	 * 
	 * @param context
	 * @param req
	 *            接口ID
	 */
	public static void onHttpEventFailure(final Context context, final String req) {
		MobclickAgent.onEvent(context, REQUEST_FAIL_EVENT_ID, req);
	}

	/**
	 * 记录Host解析失败的情况
	 * 
	 * @param context
	 * @param req
	 */
	private static final String REQUEST_HOST_ERROR_EVENT_ID = "ZERG_MSXHTTP_ERROR_HOST";

	public static void onHttpEventHostError(final Context context, final String req) {
		MobclickAgent.onEvent(context, REQUEST_HOST_ERROR_EVENT_ID, req);
	}

	/**
	 * 记录请求超时的情况
	 * 
	 * @param context
	 * @param req
	 */
	private static final String REQUEST_TIMEOUT_ERROR_EVENT_ID = "ZERG_MSXHTTP_ERROR_TIMEOUT";

	public static void onHTTPEventTimeoutErrot(final Context context, final String req) {
		MobclickAgent.onEvent(context, REQUEST_TIMEOUT_ERROR_EVENT_ID, req);
	}

	/**
	 * 其他类型的失败
	 * 
	 * @param context
	 * @param req
	 */
	private static final String REQUEST_OTHER_ERROR_EVENT_ID = "ZERG_MSXHTTP_ERROR_OTHER";

	public static void onHTTPEventOtherError(final Context context, final String req) {
		MobclickAgent.onEvent(context, REQUEST_OTHER_ERROR_EVENT_ID, req);
	}
}
