/*
 * Receives push-service broadcasts and acts on the intent action. On registration it sets the
 * device alias and tags. On a custom message it builds a notification from the title, the message
 * and the extras JSON, and the extras' type_code picks one of four notify helpers. Each helper
 * sets the tap target, the icon in the custom RemoteViews layout and the notification ID, then
 * posts through the notifyManager field, which onReceive assigns before any helper runs.
 * Notification-received and notification-opened actions are only logged.
 */
package com.lorvenia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.FoodListActivity;
import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.util.DecodeUtil;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.FileUtil;
import com.lorvenia.util.MSX;
import com.welvotro.R;
import com.welvotro.api.JPushInterface;

import java.util.LinkedHashSet;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收由JPush传过来的intent.
 * 
 * 推送消息类型: 1. 版本更新 2. 美食杂志生成 3. 评论
 * 
 */
public class PushReciver extends BroadcastReceiver {

	private final static String TAG = PushReciver.class.getSimpleName();

	/**
	 * Values of the extras' type_code field; any other value, or a missing one read as -1, takes
	 * the simple message branch.
	 */
	private final static int TYPE_CODE_COMMENT = 0;
	private final static int TYPE_CODE_UPDATE = 2;
	private final static int TYPE_CODE_MAGZINE_DETAIL = 3;

	/**
	 * Push tags: CITY_TAG plus the profile's city ID (city 12 gives "city_12"), and UN_LOGIN_TAG
	 * for a device with no logged-in user.
	 */
	private final static String CITY_TAG = "city_";
	private final static String UN_LOGIN_TAG = "unlogin";

	private NotificationManager notifyManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		MSX.print(
				TAG,
				"onReceive - " + intent.getAction() + ", extras: "
						+ printBundle(bundle));
		final ProfileConstant profile = ProfileConstant.getInstance(context);
		notifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The city tag is added in both branches; the alias is the user ID when uid is positive,
		// otherwise the session ID, and in that case UN_LOGIN_TAG is added too.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			long uid = profile.getUid();
			LinkedHashSet<String> set = new LinkedHashSet<String>();
			set.add(CITY_TAG + profile.getCityId());
			// 已经登陆
			if (uid > 0) {
				JPushInterface.setAliasAndTags(context, String.valueOf(uid), set);
			} else {
				// 未登陆
				set.add(UN_LOGIN_TAG);
				JPushInterface.setAliasAndTags(context,
						profile.getSessionid(), set);
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			MSX.print(
					TAG,
					"接受到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			Notification notification = new Notification();
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// FLAG_AUTO_CANCEL removes the notification once it is tapped; the title and message
			// show through the custom layout, and the message alone is the ticker text.
			notification.icon = R.drawable.android_notify;
			notification.tickerText = content;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_LIGHTS;

			RemoteViews view = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification);
			view.setTextViewText(R.id.notification_title, title);
			view.setTextViewText(R.id.notification_name, content);
			JSONObject result;
			try {
				// A message without extras is a simple one. If the extras JSON does not parse,
				// nothing is shown for this message.
				result = new JSONObject(bundle
						.getString(JPushInterface.EXTRA_EXTRA, "{}"));
			} catch (JSONException e) {
				MSX.print(TAG, "ACTION_MESSAGE_RECEIVED: " + e.toString());
				return;
			}
			// Missing fields fall back: type_code to -1 and data_id to 0, and data_id later serves
			// as the notification ID for comments and magazines.
			int typeCode = result.optInt("type_code", -1);
			int dataId = result.optInt("data_id", 0);
			switch (typeCode) {
			case TYPE_CODE_COMMENT:
				String picurl = result.optString("pic_url");
				notifyComment(notification, picurl, context, view, dataId);
				break;
			case TYPE_CODE_UPDATE:
				String apkurl = result.optString("apk_url");
				// A missing version reads as 0; the update is shown only when the pushed version
				// is above the installed version code, so 15 against 14 notifies and 14 against 14
				// does not.
				int versionCode = result.optInt("version");
				if (versionCode > profile.getClientVersionCode()) {
					notifyUpdate(notification, apkurl, context, view,
							versionCode);
				}
				break;
			case TYPE_CODE_MAGZINE_DETAIL:
				notifyMagzineDetail(notification, dataId, title, context, view);
				break;
			default: // 不带图片和链接的简单消息
				notifySimpleMsg(notification, view, context);
				break;
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			MSX.print(TAG, "接受到推送下来的通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			MSX.print(TAG, "用户点击打开了通知");
		} else {
			MSX.print(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Opens FoodListActivity on the week_magzine list; because the magazine ID is the notification
	 * ID, a second push for the same magazine replaces the first.
	 */
	private void notifyMagzineDetail(Notification notification, int magzineId,
			String title, Context context, RemoteViews view) {
		Intent i = new Intent(context, FoodListActivity.class);
		String data = String.format("lorvenia://FoodList?type=%s",
				"week_magzine");
		i.setData(Uri.parse(data));
		i.putExtra("title", title);
		i.putExtra("foodzine_id", magzineId);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT puts the new extras into a matching earlier pending intent, so the
		// newest title and magazine id are the ones delivered.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		view.setImageViewResource(R.id.notification_icon, R.drawable.icon);
		notification.contentView = view;
		notifyManager.notify(magzineId, notification);
	}

	/**
	 * Tapping opens the APK URL with ACTION_VIEW; the version code is the notification ID, so
	 * repeated pushes of one version show as a single notification.
	 */
	private void notifyUpdate(Notification notification, String apkurl,
			Context context, RemoteViews view, int versionCode) {
		Uri uri = Uri.parse(apkurl);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		view.setImageViewResource(R.id.notification_icon, R.drawable.icon);
		notification.contentView = view;
		notifyManager.notify(versionCode, notification);
	}

	/**
	 * The data ID goes into the URI as tweet_id, so each comment target gets its own data URI and
	 * therefore its own pending intent.
	 */
	private void notifyComment(Notification notification, String picurl,
			Context context, RemoteViews view, int dataId) {
		Intent i = new Intent(context, FoodDetailActivity.class);
		String data = String.format("lorvenia://PictureDetail?tweet_id=%s",
				dataId);
		i.setData(Uri.parse(data));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		// The picture for picurl goes through DecodeUtil.extract with 50 by 50 dp converted to
		// pixels; when no bitmap comes back, the app icon is used instead.
		Bitmap bitmap = FileUtil.getLeastBitmapByUrl(picurl, context);
		if (bitmap != null) {
			view.setImageViewBitmap(R.id.notification_icon,
					DecodeUtil.extract(bitmap, DimensionUtil.dipTopx(50, context),
							DimensionUtil.dipTopx(50, context)));
		} else {
			view.setImageViewResource(R.id.notification_icon, R.drawable.icon);
		}

		notification.contentView = view;
		notifyManager.notify(dataId, notification);
	}

	/**
	 * 发送简单消息. 无图无操作
	 */
	private void notifySimpleMsg(Notification notification, RemoteViews view,
			final Context context) {
		// Every simple message builds the same intent, so with request code 0 they share one
		// PendingIntent; the random ID keeps each message as its own notification.
		Intent i = new Intent(context, IndexActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notification.contentView = view;
		view.setImageViewResource(R.id.notification_icon, R.drawable.icon);
		notifyManager.notify(new Random().nextInt(), notification);
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per extra key for the log written at the start of onReceive.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
		}
		return sb.toString();
	}

}
