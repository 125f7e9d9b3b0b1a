package com.welvotro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.lorvenia.AppTestCase;
import com.lorvenia.WelcomActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.welvotro.api.JPushInterface;
import com.welvotro.card.CacheDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.Deflater;

/** The push library's service: connection, reconnect, login, message path, heartbeat and UDP reports. */
public class PushServiceTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void resetLibrary() {
		WelvotroService.serverHost = null;
		WelvotroService.serverAddress = null;
		ServiceInterface.pushHost = null;
		ServiceInterface.pushPort = 0;
		ServiceInterface.messageHost = null;
		ServiceInterface.messagePort = 0;
	}

	private static void joinPushThread(WelvotroService service) throws InterruptedException {
		Thread thread = ReflectionHelpers.getField(service, "pushThread");
		thread.join(15000);
		assertFalse(thread.isAlive());
	}

	private static DatagramPacket receive(DatagramSocket socket) throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		socket.receive(packet);
		return packet;
	}

	@Test
	public void serviceConnectsAfterReconnectButLoginStopsAtBlankDigestName() throws Exception {
		// the app's start screen starts the library's service
		Robolectric.buildActivity(WelcomActivity.class).setup();
		Intent start = shadowOf(app).getAllStartedServices().stream()
				.filter(i -> WelvotroService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
		shadowOf(app).clearStartedServices();
		try (ServerSocket pushServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			pushServer.setSoTimeout(10000);
			udp.setSoTimeout(10000);
			// no server configured yet: the first attempt fails and a reconnect is due in a minute
			ServiceController<WelvotroService> controller = Robolectric.buildService(WelvotroService.class, start)
					.create().startCommand(0, 1);
			WelvotroService service = controller.get();
			joinPushThread(service);
			assertFalse(service.ready);

			WelvotroService.serverHost = "127.0.0.1";
			WelvotroService.serverPort = pushServer.getLocalPort();
			service.accountId = 7;
			service.loginKey = "key";
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			Socket conn = pushServer.accept();
			joinPushThread(service);
			assertTrue(service.ready);
			// the digest name of the login key is a blank hidden string: no login frame is sent
			assertEquals(0, conn.getInputStream().available());
			assertTrue(service.pushHandle != 0);

			// a message frame as the server sends it: the inflated text's charset name is blank too,
			// so nothing is broadcast to the app
			Deflater deflater = new Deflater();
			deflater.setInput("[\"标题\",\"内容\",\"{}\"]".getBytes(StandardCharsets.UTF_8));
			deflater.finish();
			byte[] body = new byte[256];
			int bodyLength = deflater.deflate(body);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeInt(bodyLength);
			out.write(body, 0, bodyLength);
			out.flush();
			int length = PushProtocol.RecvPush(service.pushHandle, service.recvBuffer, 10);
			assertEquals(bodyLength, length);
			service.onPushReceived(length);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(shadowOf(app).getBroadcastIntents().stream()
					.anyMatch(i -> JPushInterface.ACTION_MESSAGE_RECEIVED.equals(i.getAction())));
			// a frame cut short ends as nothing too, rather than inflating forever
			Thread cut = new Thread(() -> service.onPushReceived(length - 4));
			cut.setDaemon(true);
			cut.start();
			cut.join(10000);
			assertFalse(cut.isAlive());

			// heartbeat: length, (blank) flag, port, account id
			ServiceInterface.pushHost = "127.0.0.1";
			ServiceInterface.pushPort = udp.getLocalPort();
			service.sendHeartbeat();
			DatagramPacket beat = receive(udp);
			assertEquals(5, beat.getLength());
			assertEquals(pushServer.getLocalPort(), ((beat.getData()[2] & 0xff) << 8) | (beat.getData()[3] & 0xff));
			assertEquals('7', beat.getData()[4]);

			// where a login would go on: its registration broadcast reaches the app, which hands back
			// alias and tags (logged out: the session id, the city and the unlogin tag)
			service.onLoggedIn();
			shadowOf(Looper.getMainLooper()).idle();
			ProfileConstant profile = ProfileConstant.getInstance(app);
			assertEquals(profile.getSessionid() + ",city_" + profile.getCityId() + ",unlogin",
					shadowOf(app).getNextStartedService().getStringExtra(WelvotroService.EXTRA_TAGS));

			// stopping the service closes the connection
			controller.destroy();
			assertEquals(-1, conn.getInputStream().read());
			conn.close();
		}
	}

	@Test
	public void reportsGoToTheirHostOrAreKeptWhenUnsent() throws Exception {
		try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			udp.setSoTimeout(10000);
			// a report without a name matches the (blank) push-report name and goes to the push host
			ServiceInterface.pushHost = "127.0.0.1";
			ServiceInterface.pushPort = udp.getLocalPort();
			ServiceInterface.reportEvent(null, 1018, app);
			DatagramPacket packet = receive(udp);
			assertEquals("[1018,null,null]", new String(packet.getData(), 2, packet.getLength() - 2, StandardCharsets.UTF_8));
		}
		// a named report with no message host configured cannot be sent and is kept for later
		// (in a fresh process: no cache database opened yet)
		ReflectionHelpers.setStaticField(CacheDatabase.class, "instance", null);
		JPushInterface.init(app);
		ServiceInterface.reportEvent("m1", 1018, app);
		waitUntil(() -> {
			SQLiteDatabase db = app.openOrCreateDatabase("welvotro_cache.db", 0, null);
			try {
				return android.database.DatabaseUtils.queryNumEntries(db, "pairs", "kind=1 AND name='m1'") == 1;
			} catch (Exception noTableYet) {
				return false;
			} finally {
				db.close();
			}
		});
	}
}
