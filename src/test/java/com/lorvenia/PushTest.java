package com.lorvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.FoodListActivity;
import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.welvotro.R;
import com.welvotro.api.JPushInterface;
import com.welvotro.service.ServiceInterface;
import com.welvotro.service.WelvotroService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class PushTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Sends the library's broadcast to the app as WelvotroService.toApp builds it, and lets the receivers run. */
	private void libraryBroadcast(String action, String title, String message, String extras) {
		Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
		if (message == null) {
			intent.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1");
		} else {
			intent.putExtra(JPushInterface.EXTRA_TITLE, title);
			intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
			intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		}
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The tags string the receiver handed to the library's service. */
	private String tagsHandedOn() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WelvotroService.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra(WelvotroService.EXTRA_TAGS);
	}

	/** Taps the notice and returns what it opens. */
	private Intent tap(Notification notice) throws Exception {
		notice.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void registrationSetsUidAliasAndCityTagAndLibraryReportsThem() throws Exception {
		ProfileConstant profile = ProfileConstant.getInstance(app);
		profile.setManualCity(3, "北京");
		logIn("美食家小王", "123456");
		// the home screen stores the logged-in user's uid
		Robolectric.buildActivity(IndexActivity.class).setup();
		waitUntil(() -> profile.getUid() > 0);
		long uid = profile.getUid();
		shadowOf(app).clearStartedServices();
		libraryBroadcast(JPushInterface.ACTION_REGISTRATION_ID, null, null, null);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(uid + ",city_3", started.getStringExtra(WelvotroService.EXTRA_TAGS));

		// the library's service reports the alias and tags over UDP (ContextTagTask, UdpSendTask)
		try (DatagramSocket reports = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			reports.setSoTimeout(10000);
			ServiceInterface.messageHost = "127.0.0.1";
			ServiceInterface.messagePort = reports.getLocalPort();
			WelvotroService.pushEnabled = false;
			Robolectric.buildService(WelvotroService.class, started).create().startCommand(0, 1);
			DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
			reports.receive(packet);
			String body = new String(packet.getData(), 2, packet.getLength() - 2, StandardCharsets.UTF_8);
			assertEquals(packet.getLength() - 2, ((packet.getData()[0] & 0xff) << 8) | (packet.getData()[1] & 0xff));
			assertTrue(body, body.startsWith(uid + ",city_3[4,\"[\\\"" + app.getPackageName()));
		} finally {
			ServiceInterface.messageHost = null;
			ServiceInterface.messagePort = 0;
			WelvotroService.pushEnabled = true;
		}
	}

	@Test
	public void registrationLoggedOutUsesSessionAndUnloginTag() {
		ProfileConstant profile = ProfileConstant.getInstance(app);
		profile.setSessionid("s42");
		profile.setManualCity(5, "杭州");
		libraryBroadcast(JPushInterface.ACTION_REGISTRATION_ID, null, null, null);
		assertEquals("s42,city_5,unlogin", tagsHandedOn());
	}

	@Test
	public void magazineMessageBecomesNoticeThatOpensFoodList() throws Exception {
		libraryBroadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "本周美食杂志", "新一期已出",
				"{\"type_code\":3,\"data_id\":12}");
		Notification notice = shadowOf(nm).getNotification(12);
		FrameLayout parent = new FrameLayout(app);
		View shown = notice.contentView.apply(app, parent);
		assertEquals("本周美食杂志", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
		assertEquals("新一期已出", ((TextView) shown.findViewById(R.id.notification_name)).getText().toString());
		Intent opened = tap(notice);
		assertEquals(FoodListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("lorvenia://FoodList?type=week_magzine", opened.getDataString());
		assertEquals(12, opened.getIntExtra("foodzine_id", 0));
		assertEquals("本周美食杂志", opened.getStringExtra("title"));
	}

	@Test
	public void otherTypeCodesOpenPictureApkOrHome() throws Exception {
		libraryBroadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "评论", "有人评论了你的图片",
				"{\"type_code\":0,\"data_id\":7,\"pic_url\":\"http://127.0.0.1/p/7.jpg\"}");
		Intent opened = tap(shadowOf(nm).getNotification(7));
		assertEquals(FoodDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("lorvenia://PictureDetail?tweet_id=7", opened.getDataString());

		int installed = ProfileConstant.getInstance(app).getClientVersionCode();
		libraryBroadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "更新", "旧版本",
				"{\"type_code\":2,\"version\":" + installed + ",\"apk_url\":\"http://127.0.0.1/old.apk\"}");
		assertEquals(1, shadowOf(nm).size());
		libraryBroadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "更新", "新版本",
				"{\"type_code\":2,\"version\":" + (installed + 1) + ",\"apk_url\":\"http://127.0.0.1/new.apk\"}");
		opened = tap(shadowOf(nm).getNotification(installed + 1));
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/new.apk", opened.getDataString());

		// a message without extras is a simple one
		libraryBroadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "你好", "欢迎", null);
		assertEquals(3, shadowOf(nm).size());
		Notification simple = shadowOf(nm).getAllNotifications().stream()
				.filter(n -> "欢迎".contentEquals(n.tickerText)).findFirst().get();
		assertEquals(IndexActivity.class.getName(), tap(simple).getComponent().getClassName());

		// extras that are not JSON give no notice
		libraryBroadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "坏", "消息", "not json");
		assertEquals(3, shadowOf(nm).size());
	}

	@Test
	public void weChatRefreshBroadcastRegistersApp() {
		WXApiImpl.registeredAppId = null;
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("YOUR_WECHAT_APP_ID", WXApiImpl.registeredAppId);
	}
}
