package com.welvotro.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.welvotro.card.PushMessage;
import com.welvotro.ui.WelvotroActivity;

public final class StorageUtils {
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Whether the app's manifest declares the receiver class. */
	public static boolean hasReceiver(Context context, String className) {
		try {
			context.getPackageManager().getReceiverInfo(new ComponentName(context, className), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The intent a tap on the message's notification opens: the library's activity with the message.
	 * @param localOnly keep it in the app's task instead of a new one
	 */
	public static Intent createIntent(Context context, PushMessage message, boolean localOnly) {
		Intent intent = new Intent(context, WelvotroActivity.class);
		intent.putExtra(WelvotroActivity.EXTRA_ITEM, message);
		if (!localOnly)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
