package com.welvotro.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lorvenia.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The push library's location scanning, as far as its blank strings allow. */
public class LocationScanTest extends AppTestCase {

	@Test
	public void scanRoundStopsAtBlankActionAndServerNames() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
		BaseLocator locator = new BaseLocator(app);
		locator.continuous = true;
		locator.startScan();
		// the receiver compares the scan-results action with a blank hidden string: the round does not go on
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, locator.scanState);
		assertNull(locator.queryTask);

		// ended as the receiver would end it, the round asks the location servers, whose addresses are
		// blank: no answer, and the next round is due
		locator.handler.sendEmptyMessage(5);
		waitUntil(() -> locator.scanState == 1);
		assertNull(locator.queryTask);
		assertEquals(0.0, locator.latitude, 0);
	}
}
