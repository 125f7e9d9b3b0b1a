package com.lorvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorvenia.activity.FirstUserNavActivity;
import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.SwitchCityActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.pojo.City;
import com.lorvenia.widget.ViewFlow;
import com.welvotro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTestCase {

	private Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.40);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ActivityController<WelcomActivity> welcome = Robolectric.buildActivity(WelcomActivity.class).setup();
		final ProfileConstant profile = ProfileConstant.getInstance(app);
		waitUntil(() -> !profile.getSessionid().isEmpty());
		assertEquals(39.91f, profile.getLat(), 0.001f);
		return welcome.get();
	}

	@Test
	public void firstLaunchTakesSessionAndOpensCityPicker() {
		Activity welcome = launch();
		waitUntil(welcome::isFinishing);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(SwitchCityActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("first_start", false));
		// the app's own version is not older than the server's, so no update notice is posted
		NotificationManager nm = (NotificationManager) welcome.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void launchAfterCityChosenOpensHome() {
		ProfileConstant.getInstance(RuntimeEnvironment.getApplication()).setManualCity(3, "北京");
		Activity welcome = launch();
		waitUntil(welcome::isFinishing);
		assertEquals(IndexActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cityPickerListsCitiesAndSetsTheChosenOne() {
		Intent first = new Intent(RuntimeEnvironment.getApplication(), SwitchCityActivity.class).putExtra("first_start", true);
		SwitchCityActivity picker = Robolectric.buildActivity(SwitchCityActivity.class, first).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.switch_city_listview);
		waitUntil(() -> list.getAdapter() != null);
		// the current city (the profile's default) comes first, then the server's groups
		City current = (City) list.getAdapter().getItem(0);
		assertEquals("北京", current.getCity_name());
		int hangzhou = -1;
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if ("杭州".equals(((City) list.getAdapter().getItem(i)).getCity_name())) {
				hangzhou = i;
			}
		}
		list.performItemClick(null, hangzhou, 0);
		ProfileConstant profile = ProfileConstant.getInstance(picker);
		assertEquals("杭州", profile.getCityName());
		assertTrue(profile.isManualChangeCity());
		assertEquals(FirstUserNavActivity.class.getName(),
				shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
		assertTrue(picker.isFinishing());

		// later, from the home screen, the picker only hands back RESULT_OK
		SwitchCityActivity again = Robolectric.buildActivity(SwitchCityActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.switch_city_listview);
		waitUntil(() -> list2.getAdapter() != null);
		list2.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void guidePagesThroughToHome() {
		ProfileConstant.getInstance(RuntimeEnvironment.getApplication()).setManualCity(3, "北京");
		FirstUserNavActivity guide = Robolectric.buildActivity(FirstUserNavActivity.class).setup().get();
		ViewFlow flow = (ViewFlow) guide.findViewById(R.id.first_use_nav_viewflow);
		for (int page = 1; page <= 3; page++) {
			assertFalse(guide.isFinishing());
			swipeLeft(flow);
		}
		assertTrue(guide.isFinishing());
		assertEquals(IndexActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		float right = view.getWidth() - 10, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, right - i * (right / 4), y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 0, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
