package com.lorvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.SwitchCityActivity;
import com.lorvenia.activity.base.ProfileConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
}
