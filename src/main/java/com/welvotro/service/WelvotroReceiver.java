package com.welvotro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvotro.api.JPushInterface;

// Gets the tap on a notification NotificationHelper posted and tells the app it was opened.
public class WelvotroReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.putExtras(intent);
		opened.addCategory(context.getPackageName());
		opened.setPackage(context.getPackageName());
		context.sendBroadcast(opened);
	}
}
