// Stand-in for the Umeng feedback SDK, which no registry serves: it has no feedback screen or
// server, so opening feedback and asking for reply notices are only written to the log.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

	private static final String TAG = "UMFeedbackService";

	public static void openUmengFeedbackSDK(Context context) {
		Log.i(TAG, "feedback opened");
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.i(TAG, "new replies shown as " + type);
	}
}
