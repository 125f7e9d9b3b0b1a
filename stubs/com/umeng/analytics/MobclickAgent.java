// Stand-in for the Umeng analytics SDK, which no registry serves: each event is written to the
// log under the tag "MobclickAgent" instead of being sent. There is no online configuration, so
// getConfigParams answers "".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, eventId + " " + label);
	}

	public static void onEventBegin(Context context, String eventId, String label) {
		Log.i(TAG, "begin " + eventId + " " + label);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		Log.i(TAG, "end " + eventId + " " + label);
	}

	public static void onError(Context context) {
		Log.i(TAG, "error reporting on");
	}

	public static void updateOnlineConfig(Context context) {
		// no online configuration to fetch
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
