/*
 * Splash screen that prepares app state and then moves on after two seconds. onCreate loads the
 * shared profile, clears the photo coordinates, starts the push service, sends the home-screen
 * shortcuts once and stores a last-known location. It then shows a random splash image and a
 * status text, and initApp posts two delayed tasks on the handle field: a text change at 1.4 s
 * and, at 2 s, the start of the next screen. onDestroy clears those tasks from the same handler.
 */
package com.lorvenia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.amap.mapapi.location.LocationManagerProxy;
import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.ProfileSettingActivity;
import com.lorvenia.activity.SwitchCityActivity;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.upload.ProcessImageActivity;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.MSX;
import com.welvotro.R;
import com.welvotro.api.JPushInterface;

import java.util.List;
import java.util.Random;

public class WelcomActivity extends BaseActivity {

	private final static String TAG = WelcomActivity.class.getSimpleName();

	private ImageView imgSwitcher;
	private TextSwitcher welcomDesc;
	private ProfileConstant profile;
	private Handler handle;

	private int[] welcomDrawable = { R.drawable.home_2_android,
			R.drawable.home_3_android, R.drawable.home_4_android,
			R.drawable.home_5_android };

	private int getImageResId() {
		// Math.round on a value in [0, 4] gives 0 to 4, and 4 is folded into 3, so index 3 comes
		// up about 3 times in 8, index 0 about 1 in 8, and 1 and 2 about 1 in 4 each.
		int imgIx = (int) Math.round(Math.random() * 4);
		if (imgIx > 3) {
			imgIx = 3;
		}
		return welcomDrawable[imgIx];
	}

	private void notifyLastApk() {
		Context context = getApplicationContext();
		// Runs only when the profile records a newer version; tapping opens ProfileSettingActivity
		// with action=update_apk in its URI.
		if (profile.isHasNewVersion()) {
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.tickerText = getString(R.string.welcom_msg_notify);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			Intent intent = new Intent(context, ProfileSettingActivity.class);
			intent.setData(Uri.parse(String.format(
					"lorvenia://ProfileSetting?action=%s", "update_apk")));
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			notification.setLatestEventInfo(context,
					getString(R.string.welcom_msg_notify),
					getString(R.string.welcom_have_lastapk), contentIntent);

			NotificationManager notifyManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			final Random random = new Random(System.currentTimeMillis());
			notifyManager.notify(random.nextInt(), notification);
		}
	}

	private void initApp() {
		final Runnable task = new Runnable() {

			@Override
			public void run() {
				Intent intent = null;
				// A user who has already picked a city manually goes straight to IndexActivity;
				// otherwise the city chooser opens with first_start set.
				if (profile.isManualChangeCity()) {
					intent = new Intent(WelcomActivity.this, IndexActivity.class);
				} else {
					intent = new Intent(WelcomActivity.this, SwitchCityActivity.class);
					intent.putExtra("first_start", true);
				}
				
				startActivity(intent);
				finish();
				CommonUtil.switchActivityByAnim(WelcomActivity.this,
						R.anim.fade_in, R.anim.fade_out);
			}
		};

		handle.postDelayed(new Runnable() {

			@Override
			public void run() {
				welcomDesc.setText(getString(R.string.welcom_finish_location));
			}
		}, 1400);
		
		// The text changes at 1400 ms, 600 ms before the next screen opens at 2000 ms; both run on
		// the handler created in onCreate.
		handle.postDelayed(task, 2000);
	}

	private Intent getShortcutIntent(String shortcutName, String cls,
			int iconId) {
		final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

		// The launcher install broadcast carries the name, the icon resource and an inner intent
		// pointing at class cls in this package.
		Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this, iconId));

		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		Intent createShortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		ComponentName comp = new ComponentName(getPackageName(), cls);

		createShortcutIntent.setComponent(comp);
		shortcutIntent
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createShortcutIntent);
		return shortcutIntent;
	}

	private void createShortCut() {
		// The flag is set even when sending throws, since the exception is swallowed, so the
		// shortcut broadcasts go out at most once per stored profile.
		if (!profile.isShortCutCreated()) {
			try {
				sendBroadcast(getShortcutIntent(
						getString(R.string.app_camera_shortcut_name),
						ProcessImageActivity.class.getName(),
						R.drawable.shortcut_shoot));
				sendBroadcast(getShortcutIntent(getString(R.string.app_name),
						WelcomActivity.class.getName(), R.drawable.icon));
			} catch (Exception ex) {
			}
			profile.setShortCutCreated(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		profile = ProfileConstant.getInstance(getApplicationContext());
		// The photo coordinates are reset to 0 on every start.
		profile.setPhotoLat(0);
		profile.setPhotoLng(0);
		handle = new Handler();
		setContentView(R.layout.welcome);
		JPushInterface.init(this);
		// The push service is initialised first and then stopped when the profile says not to
		// receive pushes.
		if (!profile.isRecivePush())
			JPushInterface.stopPush(this);
		createShortCut();

		LocationManagerProxy mLocationManager = LocationManagerProxy.getInstance(this);
		List<String> providers = mLocationManager.getProviders(true);
		// Providers are tried in the order returned, and the first location with latitude above 0
		// is stored; if none qualifies, the stored lat and lng keep their earlier values.
		for (int i = 0; i < providers.size(); i++){
			Location location = mLocationManager.getLastKnownLocation(providers.get(i));
			if (null != location && location.getLatitude() > 0){
				MSX.print(TAG, "##########lat: " + location.getLatitude() + " lng: " + location.getLongitude() + " ##########");
				profile.setLat(CommonUtil.doubleTofloat(location.getLatitude()));
				profile.setLng(CommonUtil.doubleTofloat(location.getLongitude()));
				break;
			}
		}
		CommonUtil.simpleConfig(this, new Runnable() {

			@Override
			public void run() {
				notifyLastApk();
			}
		});
		// The views are looked up after setContentView and before initApp, whose delayed task
		// writes to welcomDesc.
		initTextSwitch();
		initImgSwitch();
		initApp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left within the first two seconds: the delayed switch to the next screen must not follow.
		handle.removeCallbacksAndMessages(null);
	}

	private void initImgSwitch() {
		imgSwitcher = (ImageView) findViewById(R.id.welcom_img_switcher);
		imgSwitcher.setImageResource(getImageResId());
	}

	private void initTextSwitch() {
		welcomDesc = (TextSwitcher) findViewById(R.id.welcom_desc);
		// The factory is set before setText, because the switcher builds its text views from it,
		// each as white text of size 14.
		welcomDesc.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView tvDesc = new TextView(WelcomActivity.this);
				tvDesc.setTextSize(14);
				tvDesc.setTextColor(Color.WHITE);
				return tvDesc;
			}
		});

		welcomDesc.setText(getString(R.string.welcom_init_location));
	}

}
