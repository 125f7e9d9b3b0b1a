package com.welvotro.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Posts the notification once its download has finished; the message's what is the notification id.
// The result's bundle keys are DownloadResultHandler's blank hidden strings, so the bundle is not read.
final class NotificationUpdateHandler extends Handler {
	final Notification notification;
	final NotificationManager manager;

	NotificationUpdateHandler(Looper looper, Notification notification, NotificationManager manager) {
		super(looper);
		this.notification = notification;
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		manager.notify(msg.what, notification);
	}
}
