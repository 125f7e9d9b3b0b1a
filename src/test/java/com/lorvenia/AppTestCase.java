package com.lorvenia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorvenia.activity.LoginAndRegisterActivity;
import com.lorvenia.activity.base.index.IndexMainContent;
import com.lorvenia.http.ShuoTaoRestClient;
import com.lorvenia.stubserver.ApiServer;
import com.sun.net.httpserver.HttpServer;
import com.welvotro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh server stand-in on a free loopback port, with the app's
 * process-wide singletons cleared as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("lorvenia.base_url", "http://127.0.0.1:" + server.getAddress().getPort());
		for (String singleton : new String[] { "com.lorvenia.activity.base.ProfileConstant",
				"com.lorvenia.activity.base.LoaderConstant", "com.lorvenia.activity.base.ObjectCacheConstant",
				"com.lorvenia.activity.base.UploadConstant", "com.lorvenia.http.ShuoTaoRestClient" }) {
			ReflectionHelpers.setStaticField(Class.forName(singleton), "instance", null);
		}
		ShuoTaoRestClient.getInstance();
		IndexMainContent.currentUserbase = null;
	}

	@After
	public void stopServer() {
		settle();
		server.stop(0);
	}

	/** Lets the requests still under way answer, within this test, so none reaches the next one. */
	protected static void settle() {
		ThreadPoolExecutor requests = ReflectionHelpers.getField(
				ReflectionHelpers.getStaticField(ShuoTaoRestClient.class, "client"), "threadPool");
		for (int i = 0; i < 500 && (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, and the delayed tasks due within a moment, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in as a seed user through the login screen, as a user does, and waits for the CONFIG that follows. */
	protected static void logIn(String name, String passwd) {
		ActivityController<LoginAndRegisterActivity> controller = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup();
		LoginAndRegisterActivity login = controller.get();
		((EditText) login.findViewById(R.id.login_username_edit)).setText(name);
		EditText password = (EditText) login.findViewById(R.id.login_password_edit);
		password.setText(passwd);
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitUntil(login::isFinishing);
		settle();
		controller.pause().stop().destroy();
	}

	/** Opens a screen by the app's own lorvenia:// URI, as its callers do. */
	protected static <T extends Activity> ActivityController<T> open(Class<T> cls, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		return Robolectric.buildActivity(cls, intent).setup();
	}
}
