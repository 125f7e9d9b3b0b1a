package com.welvotro.api;

import android.app.Notification;
import android.content.Context;

import com.welvotro.AppConstants;

import java.util.Map;

// Builds the notification of a pushed message; JPushInterface.getNotificationBuilder(id) hands one out per builder id.
public class PushNotificationBuilder {
	final int id;

	PushNotificationBuilder(int id) {
		this.id = id;
	}

	/** The builder id the notification's intent carries. */
	public String getBuilderId() {
		return String.valueOf(id);
	}

	/** A notification with the app's icon and name showing the content, or null before init. */
	public Notification buildNotification(String content, Map<String, String> extras) {
		Context context = AppConstants.appContext;
		if (context == null)
			return null;
		return new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(content)
				.setTicker(content)
				.setWhen(System.currentTimeMillis())
				.build();
	}
}
