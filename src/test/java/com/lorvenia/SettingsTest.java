package com.lorvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.activity.ProfileInfoActivity;
import com.lorvenia.activity.ProfileSettingActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.util.FileUtil;
import com.tencent.tauth.TAuthView;
import com.welvotro.R;
import com.welvotro.service.WelvotroService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	private ProfileSettingActivity settings() {
		return Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
	}

	private static String text(TextView v) {
		return v.getText().toString();
	}

	private ProfileConstant logInAndConfig(String name, String passwd) {
		logIn(name, passwd);
		return ProfileConstant.getInstance(app);
	}

	@Test
	public void bindAndUnbindSinaAndQQ() {
		logInAndConfig("西湖食客", "hz2024");
		ProfileSettingActivity s = settings();
		TextView sina = s.findViewById(R.id.setting_bind_weibo_action), qq = s.findViewById(R.id.setting_bind_qq_action);
		assertEquals("未绑定", text(sina));
		sina.performClick();
		waitUntil(() -> "已绑定".equals(text(sina)));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		qq.performClick();
		Robolectric.buildActivity(TAuthView.class, shadowOf(s).getNextStartedActivity()).setup();
		waitUntil(() -> "已绑定".equals(text(qq)));
		ProfileSettingActivity again = settings();
		assertEquals("已绑定", text((TextView) again.findViewById(R.id.setting_bind_qq_action)));
		// unbinding Sina leaves QQ bound on the server
		TextView sina2 = again.findViewById(R.id.setting_bind_weibo_action);
		assertEquals("已绑定", text(sina2));
		sina2.performClick();
		waitUntil(() -> "未绑定".equals(text(sina2)));
		assertEquals("未绑定", text((TextView) settings().findViewById(R.id.setting_bind_weibo_action)));
		ProfileConstant profile = logInAndConfig("西湖食客", "hz2024");
		assertEquals(0, profile.thirdPartyStatus[0]);
		assertEquals(1, profile.thirdPartyStatus[2]);
	}

	@Test
	public void bindRowsHiddenWhenLoggedOut() {
		assertEquals(View.GONE, settings().findViewById(R.id.profile_setting_bind_open_layout).getVisibility());
	}

	@Test
	public void pushSwitchStopsAndStartsThePushService() {
		ShadowApplication shadowApp = shadowOf(app);
		CheckBox push = settings().findViewById(R.id.setting_push_notify_btn);
		assertTrue(push.isChecked());
		shadowApp.clearStartedServices();
		push.performClick();
		assertEquals(WelvotroService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertFalse(WelvotroService.pushEnabled);
		CheckBox reopened = settings().findViewById(R.id.setting_push_notify_btn);
		assertFalse(reopened.isChecked());
		reopened.performClick();
		assertEquals(WelvotroService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertTrue(WelvotroService.pushEnabled);
		assertTrue(ProfileConstant.getInstance(app).isRecivePush());
	}

	@Test
	public void clearCacheRemovesCachedImages() {
		File cache = FileUtil.getCacheDir(app);
		ImageView avatar = Robolectric.buildActivity(ProfileInfoActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("lorvenia://ProfileInfo?uid=3"))).setup().get()
				.findViewById(R.id.profile_info_userimg);
		// a shown avatar has been written to the cache first
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
		assertTrue(cache.list().length > 0);
		settings().findViewById(R.id.setting_clear_cache).performClick();
		waitUntil(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, cache.list().length);
	}

	@Test
	public void checkForUpdateOpensApkOnlyWhenServerIsNewer() {
		logInAndConfig("美食家小王", "123456");
		ProfileSettingActivity s = settings();
		s.findViewById(R.id.setting_get_update).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(s).getNextStartedActivity());
		// an older build: the same CONFIG now offers the new one
		ProfileConstant.getInstance(app).setClientVersionCode(19);
		s.findViewById(R.id.setting_get_update).performClick();
		assertEquals("开始下载新版本", ShadowToast.getTextOfLatestToast());
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().startsWith("https://"));
		assertTrue(open.getDataString().endsWith(".apk"));
	}
}
