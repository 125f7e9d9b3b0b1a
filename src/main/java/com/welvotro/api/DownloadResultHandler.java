/*
 * Relays the outcome of a file download to a NotificationUpdateHandler.
 * NotificationHelper.showMessage creates one per download, with the handler bound to the main
 * looper. onResult packs the success flag, the saved path and the push message id into a Message
 * for that handler.
 */
package com.welvotro.api;

import android.os.Bundle;
import android.os.Message;

import com.welvotro.card.PushMessage;
import com.welvotro.util.DownloadCallback;

// Passes the download result on to the notification handler.
final class DownloadResultHandler implements DownloadCallback {
	final NotificationUpdateHandler handler;
	final int notificationId;
	final PushMessage message;
	DownloadResultHandler(NotificationUpdateHandler handler, int notificationId,PushMessage message){
		this.handler = handler;
		this.notificationId = notificationId;
		this.message = message;
	}
	@Override
	public final void onResult(boolean success, String filePath) {
		// Using the notification id as the Message's what value lets the handler match the result
		// to its notification.
		Message msg = handler.obtainMessage(notificationId);
		Bundle data = new Bundle();
		data.putBoolean(strings[1], success);
		data.putString(strings[2], filePath);
		data.putString(strings[0], message.messageId);//include the messageId in the bundle
		msg.setData(data);
		msg.sendToTarget();
	}

	private static final String[] strings;

	static {
		strings = new String[]{decode(""), decode(""), decode("")};
	}

	// Reverses the XOR applied to the string constants.
	private static String decode(String s) {
		// XOR with a key chosen by index modulo 5 undoes itself, so the same routine maps each
		// constant back.
		char[] chars = s.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
			i++;
		}
		return new String(chars).intern();
	}
}
