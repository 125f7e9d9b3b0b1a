package com.welvotro.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvotro.card.PushMessage;

import org.json.JSONArray;

public final class ServiceInterface {
	// Where reports go; no fixed address: unset until someone sets them.
	public static String pushHost;
	public static String messageHost;
	public static int pushPort;
	public static int messagePort;

	/** Reports an event (e.g. 1018, notification shown) of the message. */
	public static void reportEvent(String messageId, int event, Context context) {
		sendReport(context, messageId, event, null, null);
	}

	/** Opens the message's target address. */
	public static void handleMessage(Context context, PushMessage message) {
		if (TextUtils.isEmpty(message.targetUrl))
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.targetUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ignore) {
		}
	}

	/**
	 * Sends a report over UDP on its own thread; UdpSendTask keeps it in CacheDatabase when sending fails.
	 * @param name what the report is about; it heads the packet
	 * @param body JSON text, or null
	 * @param extra more text, or null
	 */
	public static void sendReport(Context context, String name, int type, String body, String extra) {
		JSONArray report = new JSONArray();
		report.put(type);
		report.put(body);
		report.put(extra);
		new Thread(new UdpSendTask(name == null ? "" : name, report.toString().getBytes())).start();
	}
}
