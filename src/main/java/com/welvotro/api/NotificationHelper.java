/*
 * Turns a PushMessage into a posted Android notification. showNotification moves work off the
 * service's main thread, and dispatchMessage fetches images or an attachment. It then either
 * broadcasts the message or calls showMessage, which builds the notification through
 * buildNotification or a per-message builder and posts it under an id that notificationId derives
 * from the message id. readConstants reads int resource ids by reflection for custom layouts and
 * icons. The static pendingIds queue, shared across calls and threads, records posted ids in order
 * so the oldest can be cancelled past a configured limit.
 */
package com.welvotro.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.welvotro.AppConstants;
import com.welvotro.card.PushMessage;
import com.welvotro.card.ResourceItem;
import com.welvotro.service.WelvotroReceiver;
import com.welvotro.service.WelvotroService;
import com.welvotro.service.ServiceInterface;
import com.welvotro.util.DirectoryUtils;
import com.welvotro.util.FileSaver;
import com.welvotro.util.HttpUtil;
import com.welvotro.util.Logger;
import com.welvotro.util.SettingsReader;
import com.welvotro.util.StorageUtils;
import com.welvotro.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.Adler32;

public final class NotificationHelper {
	private static final String[] strings;
	/**
	 * The oldest posted id sits at the head; showMessage polls it when the queue grows past the
	 * limit read from settings.
	 */
	private static Queue pendingIds = new ConcurrentLinkedQueue();  // filled from the download threads

	static {
		strings = new String[]{
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode("")
		};
	}

	// Reverses the XOR applied to the string constants.
	private static String decode(String s) {
		// Each char is XORed with one of five keys picked by index modulo 5, so the key pattern
		// repeats every five chars; results are interned.
		char[] chars = s.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 2;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 33;
					break;
				default:
					key = 70;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
			i++;
		}
		return new String(chars).intern();
	}

	/**
	 * Maps a layout type to a drawable id. Type -1 looks one up by reflection through
	 * readConstants and falls back to star_big_on when that yields nothing positive; unlisted
	 * types get ic_menu_share.
	 */
	private static int iconForType(int type) {
		switch (type) {
			case 0:
				return android.R.drawable.sym_action_email;
			case 2:
				return android.R.drawable.star_big_on;
			case 3:
				return android.R.drawable.ic_menu_gallery;
			case -1:
				HashMap<String, Object> itemIdMap = readConstants(strings[33], new String[]{strings[32]});
				int icon = 0;
				try {
					Object value = itemIdMap.get(strings[32]);
					// A missing entry unboxes null and throws, as does a non-Integer value; the
					// catch leaves icon at 0 so the fallback is taken.
					icon =  (Integer)value;
				}catch (Exception ignore){}
				return icon>0? icon: android.R.drawable.star_big_on;
		}

		return android.R.drawable.ic_menu_share;
	}

	/**
	 * Gives a stable non-negative id from the key's Adler-32 checksum plus index times 13889152,
	 * so one key yields separate ids for index 0 and 1; a null or empty key gives 0.
	 */
	public static int notificationId(String key, int index) {
		if (TextUtils.isEmpty(key))
			return 0;
		Adler32 adler = new Adler32();
		adler.update(key.getBytes());
		// The checksum is unsigned 32-bit, so values above Integer.MAX_VALUE turn negative in the
		// cast and are flipped by Math.abs.
		int id = (int) adler.getValue();
		if (id < 0)
			id = Math.abs(id);
		// Example: checksum 1000 with index 1 gives 1000 + 13889152 = 13890152; a checksum near
		// the int limit can overflow here, hence the second check.
		id += index * 13889152;
		if (id < 0)
			id = Math.abs(id);
		return id;
	}

	/**
	 * The icon is the app's own when useDefaultIcon is set and the package lookup succeeds,
	 * otherwise one chosen by layoutType. If content names a file, it is decoded and shown as a
	 * bitmap in a custom layout whose ids come from readConstants. A missing bitmap or id, or any
	 * exception, yields null, and callers then post nothing.
	 */
	public static Notification buildNotification(Context context, int notifyId, Intent intent, PushMessage message,
												 boolean useDefaultIcon, boolean useBroadcast) {
		int icon = -1;
		if(useDefaultIcon)
		  try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_GIDS);
			icon = info.applicationInfo.icon;
		  } catch (PackageManager.NameNotFoundException ignore) {
		   }
		if(icon<0){
			icon = iconForType(message.layoutType);
		}
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();

		notification.icon = icon;
		notification.tickerText = message.htmlContent;
		notification.flags = toNotificationFlags(message.position);
		int defaultVal = Notification.DEFAULT_LIGHTS;
		// maxItems picks the defaults: 0 all, 1 sound, 2 vibrate, 3 lights; any other value keeps
		// lights.
		switch(message.maxItems){
			case 0:defaultVal = Notification.DEFAULT_ALL;break;
			case 1:defaultVal=Notification.DEFAULT_SOUND;break;
			case 2:defaultVal=Notification.DEFAULT_VIBRATE;break;
			case 3:defaultVal=Notification.DEFAULT_LIGHTS;break;
		}
		notification.defaults = defaultVal;
		 PendingIntent pendingIntent ;
		// useBroadcast decides whether a tap sends a broadcast or starts an activity; notifyId as
		// request code with FLAG_UPDATE_CURRENT gives each notification its own PendingIntent and
		// refreshes its extras on repost.
		if(useBroadcast){
			pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}else
		  pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Without content, the standard layout shows targetUrl as the title and htmlContent as the
		// text.
		if(!StringUtils.isEmpty(message.content)){
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(message.content);
				if(bitmap!=null){
					HashMap<String, Object> map = readConstants(strings[30], new String[]{strings[31]});
					Integer imageId = (Integer) map.get(strings[31]);
					map = readConstants(strings[28], new String[]{strings[29]});
					Integer layoutId = (Integer)map.get(strings[29]);
 					if(imageId!=null && layoutId!=null && imageId>0 && layoutId>0){
					 	RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
						views.setImageViewBitmap(imageId, bitmap);
						notification.contentView = views;
						notification.contentIntent = pendingIntent;
					}else
						notification = null;
				}else
					notification = null;
			}catch(Exception e){
				return null;
			}
		}else
			notification.setLatestEventInfo(context, message.targetUrl, message.htmlContent, pendingIntent);
		return notification;
	}

	/**
	 * 取指定的类声明的常量, 仅支持int
	 *
	 * @param strClassName 内部类名中包含的部分
	 * @param ids     需要取的常量id
	 * @return 常量名到值的映射, 找不到时为空
	 */
	public static HashMap<String, Object> readConstants(String strClassName, String[] ids) {
		// Searches the nested classes of the class named by the package name plus a fixed suffix,
		// takes the first whose name contains strClassName, and reads each id as a static int
		// field. Any exception is swallowed, so the map may hold only the ids read before a
		// failure.
		if (StringUtils.isEmpty(strClassName) || ids == null || ids.length == 0)
			throw new NullPointerException(strings[22]);
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			String classPackage = AppConstants.appContext.getPackageName();

			Class<?> innerClass[] = Class.forName(classPackage + strings[23])
					.getDeclaredClasses();
			for (Class<?> subClass : innerClass) {
				if (subClass.getName().contains(strClassName)) {
					for (String strId : ids) {
						// getInt on a static field ignores its argument; a field that can't be
						// read as int throws and ends the loop.
						Object objId = subClass.getDeclaredField(strId).getInt(strId);
						map.put(strId, objId);
					}
					break;
				}
			}
		} catch (Exception ignore) {
		}
		return map;
	}

	/**
	 * Falls back to the app context when context is null, then cancels that id.
	 */
	public static void cancelNotification(Context context,int id) {
		String info = new StringBuilder(strings[27]).append(id).toString();
		if(context==null)
			context = AppConstants.appContext;
		NotificationManager manager = (NotificationManager)context.getSystemService(strings[16]);
		manager.cancel(id);
	}

	public static void cancelByKey(Context context,String key){
		String info = new StringBuilder(strings[34]).append(key).toString();
		if(context==null)
			context = AppConstants.appContext;
		NotificationManager manager = (NotificationManager)context.getSystemService(strings[16]);
		// Cancels the ids derived from the key for both index 0 and index 1.
		int id = NotificationHelper.notificationId(key,0);
		manager.cancel(id);
		id = NotificationHelper.notificationId(key, 1);
		manager.cancel(id);
	}

	public static void cancelByKeyAndType(Context context,String key,int typeId){
		String info = new StringBuilder(strings[21]).append(key).toString();
		if(context==null)
			context = AppConstants.appContext;
		NotificationManager manager = (NotificationManager)context.getSystemService(strings[16]);
		// Only the index-0 id for the key is cancelled.
		int id = NotificationHelper.notificationId(key,0);
		// no manager when the service name (a hidden string) is blank
		if (manager != null)
			manager.cancel(id);
	}

	public static void showNotification(Context context,PushMessage message){
		long curThreadId = Thread.currentThread().getId();
		// On the service's main thread a new NotifyTask thread takes over, since dispatchMessage
		// downloads over the network and blocks; on any other thread it runs inline.
		if(curThreadId==WelvotroService.mainThreadId){
			Thread downloadThread = new Thread(new NotifyTask(context,message));
			downloadThread.start();
		}else{
			dispatchMessage(context, message);
		}
	}



	public static void dispatchMessage(Context context,PushMessage message){
		PushMessage newMessage = message;
		// Messages with rawJson that have not been shown get their images from
		// PushMessage.downloadImages first; a null result ends the dispatch with nothing shown.
		if(!StringUtils.isEmpty(message.rawJson)&&!message.shown){
			newMessage = PushMessage.downloadImages(context,message);
			if(newMessage==null)
				return;
			newMessage.shown = true;
			newMessage = message;
		}
		if(newMessage!=null){
			// A non-negative actionType downloads the attachment and broadcasts the message under
			// a fixed action; a negative one downloads the image and shows the notification
			// directly. A failed download returns null and stops here.
			if(newMessage.actionType>=0){
				 newMessage = downloadAttachment(context,message);
				if(newMessage!=null){
					Intent notifyIntent = new Intent();
					notifyIntent.setAction(strings[0]);
					notifyIntent.putExtra(strings[1], newMessage);
					context.sendBroadcast(notifyIntent);
				}
			}else{
				newMessage = downloadImage(context,message);
				if(newMessage!=null) {
					showMessage(context, newMessage,false,false);
				}
			}
		}
	}



	/**
	 * Fetches the url, saves the bytes under the directory for the message id, stores the path in
	 * content and sets finished, so a later call skips the fetch. A failed fetch or save gives
	 * null; a message with no url, or already finished, passes through unchanged.
	 */
	private static PushMessage downloadImage(Context context,PushMessage message){
		if(!StringUtils.isEmpty(message.url)&&!message.finished){
			byte[] imageData = HttpUtil.fetchBytes(message.url, 5, 5000, 4);
			if(imageData!=null){
				try {
					int idx = message.url.lastIndexOf("");
					String fileName = message.url.substring(idx+1);
					String path = DirectoryUtils.getDirectory(context, message.messageId) + fileName;
					boolean saved = FileSaver.save(path, imageData, context);
					if(saved){
						message.content = path;
						message.finished = true;
						String msg = new StringBuilder(strings[24]).append(path).toString();
						return message;
					}
				}catch (Exception ignore){}
			}else{
				String err = new StringBuilder(strings[25]).append(message.url).toString();
			}
			return null;
		}
		return message;
	}

	/**
	 * Follows the same flow for the extraText url, but the saved path goes into title and no flag
	 * is set, so every call fetches again.
	 */
	private static PushMessage downloadAttachment(Context context,PushMessage message){
		if(!StringUtils.isEmpty(message.extraText)){
			byte[] imageData = HttpUtil.fetchBytes(message.extraText, 5, 5000, 4);
			if(imageData!=null){
				try {
					int idx = message.extraText.lastIndexOf("");
					String fileName = message.extraText.substring(idx+1);
					String path = DirectoryUtils.getDirectory(context, message.messageId) + fileName;
					boolean saved = FileSaver.save(path, imageData, context);
					if(saved){
						message.title = path;
						String msg = new StringBuilder(strings[24]).append(path).toString();
						return message;
					}
				}catch (Exception ignore){}
			}else{
				String err = new StringBuilder(strings[26]).append(message.title).toString();
			}
			return null;
		}
		return message;
	}

	/**
	 *  Shows the notification for the message.
	 *  @param localOnly passed on when building the notification's intent
	 * */
	public static void showMessage(Context context,PushMessage message, boolean useDefaultIcon, boolean localOnly) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(strings[16]);

		//1、从message取唯一标识
		final int notifyId = notificationId(message.messageId, 0);
		// Unless both required and cached are set, the notification comes from buildNotification;
		// with both set, it comes from the builder picked by retryCount further down.
		if (!message.required || !message.cached) {
			Notification notification = null;
			//2、从message取跳转页面意图
			Intent intent;
			// With local paths the tap intent is a broadcast carrying the message itself;
			// otherwise StorageUtils supplies the intent and a tap opens an activity.
			if(message.localPaths!=null && message.localPaths.size()>0) {
				intent = new Intent();
				intent.putExtra(strings[1], message);
				intent.setAction(strings[9]);
				intent.addCategory(strings[2]);
				notification = buildNotification(context, notifyId, intent, message, useDefaultIcon, true);

			}else {
				intent = StorageUtils.createIntent(context, message, localOnly);
				//3、创建通知
				notification = buildNotification(context, notifyId, intent, message, useDefaultIcon, false);
			}
			if(message instanceof ResourceItem){
				((ResourceItem) message).extraParams.length();
			}
			if(notification!=null) {
				//4、发送通知
				if (!useDefaultIcon && !TextUtils.isEmpty(message.actionUrl)) {
					// Given an actionUrl and no default icon, posting waits for a file download
					// into app storage; DownloadResultHandler hands the result to this handler,
					// which holds the notification and the manager.
					NotificationUpdateHandler handler = new NotificationUpdateHandler(context.getMainLooper(), notification, manager);
					String path = context.getFilesDir().getAbsolutePath() + strings[3];
					HttpUtil.downloadFile(message.actionUrl, path, new DownloadResultHandler(handler, notifyId, message));
				} else {
					ServiceInterface.reportEvent(message.messageId, 1018, context);
					// the service name is a hidden string; left blank, there is no manager and nothing is posted
					if (manager != null)
						manager.notify(notifyId, notification);// send notification message to the android system
				}
			}
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(strings[16]);
		String notificationInfo = message.htmlContent;
		String uri = message.targetUrl;
		String buttonText = message.buttonText;
		// filePath is the package name unless fileName is set; it serves as the intent category
		// and, with a suffix, as the permission guarding the final broadcast.
		String filePath = context.getPackageName();
		if(!StringUtils.isEmpty(message.fileName))
			filePath = message.fileName ;
		Map<String,String> extras = new HashMap<String,String>();
		extras.put(strings[19], notificationInfo);
		if(!TextUtils.isEmpty(uri))
			extras.put(strings[12], uri);
		if(!StringUtils.isEmpty(buttonText))
			extras.put(strings[18], buttonText);
		PushNotificationBuilder builder = JPushInterface.getNotificationBuilder(message.retryCount);
		String builderId = builder.getBuilderId();
		Notification note = builder.buildNotification(notificationInfo,extras);
		if(note!=null){
			Logger.debug(strings[7], strings[13]);
			Intent intent;
			// If the app declares WelvotroReceiver, the click intent targets it explicitly with a
			// UUID-suffixed action so each intent is distinct; otherwise an implicit action
			// filtered by the filePath category is used.
			if(StorageUtils.hasReceiver(context,WelvotroReceiver.class.getCanonicalName())){
				String action = new StringBuilder(strings[20]).append(UUID.randomUUID().toString()).toString();
				intent = new Intent(action);
				intent.setClass(context, WelvotroReceiver.class);
			}else {
				intent = new Intent(strings[5]);
				intent.addCategory(filePath);
			}
			putMapExtras(intent,extras);
			intent.putExtra(strings[19], notificationInfo);
			intent.putExtra(strings[11], filePath);
			if(!StringUtils.isEmpty(builderId))
				intent.putExtra(strings[14], builderId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			note.contentIntent = pendingIntent;
			note.flags = toNotificationFlags(message.position);
			if(note.defaults == 0){//no default settings flag;
				note.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;//默认声音和震动
			}
			String defaults = new StringBuilder(strings[10]).append(note.defaults).toString();
			// The limit comes from settings and defaults to Integer.MAX_VALUE, so without it
			// nothing is evicted. Example: with limit 3, a fourth post polls and cancels the first
			// id; a 0 id is skipped.
			pendingIds.offer(notifyId);
			if(pendingIds.size()>SettingsReader.getInt(context,strings[6],Integer.MAX_VALUE)){
				try {
					int oldestId = (Integer)pendingIds.poll();
					if(oldestId!=0)
						notificationManager.cancel(oldestId);
				}catch (Exception e){}
			}
			// as above: no manager when the service name is blank, so nothing is posted
			if (notificationManager != null)
				notificationManager.notify(notifyId, note);
			ServiceInterface.reportEvent(message.messageId, 1018, context);
			Logger.debug(strings[7],strings[4]);

			// Only receivers that hold the filePath-plus-suffix permission and match the category
			// get this notice of the post.
			Intent broadcast = new Intent(strings[8]);
			putMapExtras(broadcast, extras);
			if (!StringUtils.isEmpty(builderId))
				broadcast.putExtra(strings[14], builderId);
			broadcast.addCategory(filePath);//基于应用包名的过滤
			context.sendBroadcast(broadcast, filePath + strings[17]);
		}else
			Logger.warn(strings[7],strings[15]);
	}


	/**
	 * Copies each entry as a String extra, so both intents in showMessage carry the same keys.
	 */
	private static void putMapExtras(Intent intent,Map<String,String> map){
		Set<String> keySet = map.keySet();
		Iterator<String> it = keySet.iterator();
		while(it.hasNext()){
			String key = it.next();
			String val = map.get(key);
			intent.putExtra(key, val);
		}
	}

	/**
	 * Position 1 clears the notification on tap and 2 keeps it through clear-all; any other value
	 * only sets the lights flag.
	 */
	private static int toNotificationFlags(int position){
		switch(position){
			case 1:
				return Notification.FLAG_AUTO_CANCEL;
			case 2:
				return Notification.FLAG_NO_CLEAR;
			default:return Notification.FLAG_SHOW_LIGHTS;
		}
	}

}
