package com.welvotro.api;

import android.content.Context;
import android.content.Intent;

import com.welvotro.AppConstants;
import com.welvotro.service.WelvotroService;

import java.util.Set;

// The app's entry to the library.
public final class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "com.welvotro.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "com.welvotro.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "com.welvotro.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.welvotro.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "com.welvotro.android.MESSAGE";
	public static final String EXTRA_TITLE = "com.welvotro.android.TITLE";
	public static final String EXTRA_EXTRA = "com.welvotro.android.EXTRA";
	public static final String EXTRA_REGISTRATION_ID = "com.welvotro.android.REGISTRATION_ID";

	/** Starts the library; call once, when the app starts. */
	public static void init(Context context) {
		AppConstants.appContext = context.getApplicationContext();
		context.startService(new Intent(context, WelvotroService.class));
	}

	public static void stopPush(Context context) {
		WelvotroService.pushEnabled = false;
		context.stopService(new Intent(context, WelvotroService.class));
	}

	public static void resumePush(Context context) {
		WelvotroService.pushEnabled = true;
		context.startService(new Intent(context, WelvotroService.class));
	}

	/** Hands the alias and tags to the service, which reports them with ContextTagTask. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		StringBuilder tag = new StringBuilder(alias == null ? "" : alias);
		for (String t : tags)
			tag.append(',').append(t);
		Intent intent = new Intent(context, WelvotroService.class);
		intent.putExtra(WelvotroService.EXTRA_TAGS, tag.toString());
		context.startService(intent);
	}

	public static PushNotificationBuilder getNotificationBuilder(int id) {
		return new PushNotificationBuilder(id);
	}
}
