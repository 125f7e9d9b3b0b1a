package com.welvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.lorvenia.AppTestCase;
import com.welvotro.api.JPushInterface;
import com.welvotro.api.NotificationHelper;
import com.welvotro.card.PushMessage;
import com.welvotro.service.FileDownloader;
import com.welvotro.service.ProgressListener;
import com.welvotro.service.WelvotroReceiver;
import com.welvotro.ui.ListViewActivity;
import com.welvotro.ui.LoadCallback;
import com.welvotro.ui.MediaView;
import com.welvotro.ui.WelvotroActivity;
import com.welvotro.util.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The push library's notifications, rich-media screens and downloads, each as far as its blank strings allow. */
public class PushPartsTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	private static PushMessage message(String id, String text, String target) {
		PushMessage m = new PushMessage();
		m.messageId = id;
		m.htmlContent = text;
		m.targetUrl = target;
		return m;
	}

	@Test
	public void notificationsStopAtBlankActionAndServiceName() {
		JPushInterface.init(app);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PushMessage m = message("m1", "新消息", "lorvenia://FoodList?type=week_magzine");
		// an action message is handed on by a broadcast whose action is a blank hidden string
		NotificationHelper.dispatchMessage(app, m);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("", sent.get(sent.size() - 1).getAction());
		// a plain message is built, but the notification service's name is blank: nothing is posted
		m.actionType = -1;
		NotificationHelper.dispatchMessage(app, m);
		assertEquals(0, shadowOf(nm).size());
		// so is a required message that is cached, which takes the other branch
		m.required = true;
		m.cached = true;
		NotificationHelper.dispatchMessage(app, m);
		assertEquals(0, shadowOf(nm).size());
		// with no receiver class registered, a later message's tap carries its own builder id (the last
		// extra put under a blank key), not the earlier message's
		shadowOf(app.getPackageManager()).removeReceiver(new ComponentName(app, WelvotroReceiver.class));
		NotificationHelper.dispatchMessage(app, m);
		PushMessage later = message("m2", "又一条", null);
		later.actionType = -1;
		later.required = true;
		later.cached = true;
		later.retryCount = 2;
		NotificationHelper.dispatchMessage(app, later);
		Intent tap = new Intent("").addCategory(app.getPackageName());
		PendingIntent laterTap = PendingIntent.getBroadcast(app, NotificationHelper.notificationId("m2", 0), tap,
				PendingIntent.FLAG_NO_CREATE);
		assertEquals("2", shadowOf(laterTap).getSavedIntent().getStringExtra(""));

		// the screen a tap would open asks, then opens the target
		WelvotroActivity asking = Robolectric.buildActivity(WelvotroActivity.class,
				StorageUtils.createIntent(app, m, false)).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(asking.isFinishing());
		assertEquals("lorvenia://FoodList?type=week_magzine", shadowOf(asking).getNextStartedActivity().getDataString());
	}

	@Test
	public void richMediaScreensShowGroupAndPlayVideo() {
		// the group screen's extra key is a blank hidden string, as is the key the library puts messages under
		PushMessage group = new PushMessage();
		group.items = new ArrayList<>(Arrays.asList(message("a", "第一条", "lorvenia://FoodList?type=a"),
				message("b", "第二条", "lorvenia://FoodList?type=b")));
		ListViewActivity screen = Robolectric.buildActivity(ListViewActivity.class,
				new Intent(app, ListViewActivity.class).putExtra("", group)).setup().get();
		GridView grid = (GridView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		assertEquals("lorvenia://FoodList?type=b", shadowOf(screen).getNextStartedActivity().getDataString());

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MediaView video = new MediaView(host);
		video.initViews();
		host.setContentView(video);
		final boolean[] closed = new boolean[1];
		video.setCallback(new LoadCallback() {
			@Override
			public void onClose() {
				closed[0] = true;
			}

			@Override
			public void onDismiss() {
			}
		});
		String path = app.getFilesDir() + "/v.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3665000, 0));
		video.setVideoPath(path);
		video.surfaceCreated(null);
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.LinearLayout bar = (android.widget.LinearLayout) video.getChildAt(3);
		assertTrue(bar.getChildAt(0).isEnabled());
		assertEquals("1:01:05", ((android.widget.TextView) bar.getChildAt(3)).getText().toString());
		bar.getChildAt(0).performClick();
		video.getChildAt(2).performClick();
		assertTrue(closed[0]);
	}

	@Test
	public void downloadStopsAtBlankLengthHeader() throws Exception {
		// a lenient file server: it answers whatever header lines the request carries
		try (ServerSocket files = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread server = new Thread(() -> {
				try (Socket conn = files.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					while (!request.readLine().isEmpty()) {
					}
					conn.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\n0123456789".getBytes());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			server.start();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			PushMessage file = message("d1", "文件", null);
			file.layoutType = 1;
			file.sortOrder = 3;
			file.url = "http://127.0.0.1:" + files.getLocalPort() + "/f.bin";
			final List<Integer> states = new ArrayList<>();
			new FileDownloader(app, file, new Bundle(), new ProgressListener() {
				@Override
				public void onProgress(long downloaded, long total) {
				}

				@Override
				public void onStateChanged(int state) {
					states.add(state);
				}

				@Override
				public void onFileDone(String filePath, boolean alreadyDownloaded) {
					throw new AssertionError("no file expected");
				}
			}, 0);
			// the answer came, but the length header's name is blank: the download ends as failed
			assertEquals(Arrays.asList(2), states);
			server.join(10000);
		}
	}
}
