package com.welvotro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welvotro.AppConstants;
import com.welvotro.api.JPushInterface;
import com.welvotro.util.ByteEncoder;

import org.json.JSONArray;
import org.json.JSONException;

// Keeps the push connection (PushThread) and passes what arrives on to the app.
public class WelvotroService extends Service {
	// extra of the start intent: alias and tags, comma-separated (JPushInterface.setAliasAndTags)
	public static final String EXTRA_TAGS = "com.welvotro.android.TAGS";

	public static long mainThreadId;
	public static boolean pushEnabled = true;
	public static boolean heartbeatEnabled = true;
	// the push server; no fixed address: unset until someone sets it
	public static String serverHost;
	public static String serverAddress;
	public static int serverPort;

	int pushHandle;
	long accountId;
	String loginKey;
	byte[] recvBuffer = new byte[8192];
	boolean ready;

	private PushThread pushThread;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable reconnect = new Runnable() {
		@Override
		public void run() {
			startPushThread();
		}
	};

	/** Each connect starts from the configured host; PushThread resolves it. */
	static void prepareConnection() {
		serverAddress = serverHost;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mainThreadId = Thread.currentThread().getId();
		if (AppConstants.appContext == null)
			AppConstants.appContext = getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String tags = intent == null ? null : intent.getStringExtra(EXTRA_TAGS);
		if (tags != null)
			new Thread(new ContextTagTask(this, tags)).start();
		if (!pushEnabled) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		startPushThread();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(reconnect);
		pushThread = null;
		// closing the socket ends PushThread's receive loop
		if (pushHandle != 0)
			pushHandle = PushProtocol.Close(pushHandle);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startPushThread() {
		if (!pushEnabled || (pushThread != null && pushThread.isAlive()))
			return;
		pushThread = new PushThread(this);
		pushThread.start();
	}

	void onConnecting() {
		ready = false;
	}

	/** Whether there is a network and a server to reach. */
	boolean checkReady() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && serverAddress != null;
	}

	/** Tries PushThread again in a minute. */
	void scheduleReconnect() {
		handler.removeCallbacks(reconnect);
		handler.postDelayed(reconnect, 60000);
	}

	/** Tells the server over UDP that this account is alive. */
	void sendHeartbeat() {
		new Thread(new UdpPacketSender(serverPort, String.valueOf(accountId).getBytes())).start();
	}

	void onLoggedIn() {
		ready = true;
		// the app reads the extras of every broadcast: this one carries the account id
		Intent intent = toApp(JPushInterface.ACTION_REGISTRATION_ID);
		intent.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, String.valueOf(accountId));
		sendBroadcast(intent);
	}

	/** The first length bytes of recvBuffer: a deflated JSON array of title, message and extras. */
	void onPushReceived(int length) {
		try {
			JSONArray message = new JSONArray(ByteEncoder.inflateSlice(recvBuffer, 0, length));
			Intent intent = toApp(JPushInterface.ACTION_MESSAGE_RECEIVED);
			intent.putExtra(JPushInterface.EXTRA_TITLE, message.optString(0));
			intent.putExtra(JPushInterface.EXTRA_MESSAGE, message.optString(1));
			intent.putExtra(JPushInterface.EXTRA_EXTRA, message.optString(2));
			sendBroadcast(intent);
		} catch (JSONException ignore) {
		}
	}

	void onDisconnected() {
		ready = false;
	}

	private Intent toApp(String action) {
		Intent intent = new Intent(action);
		intent.addCategory(getPackageName());
		intent.setPackage(getPackageName());
		return intent;
	}
}
