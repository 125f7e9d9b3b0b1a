package com.lorvenia.activity.base;

import android.app.Activity;
import android.view.KeyEvent;

import com.lorvenia.util.UIUtil;

/**
 * Closes the activity on a second back press within 2 s of the first; the first only shows a hint.
 */
public class DClickExit {

	private static final long EXIT_INTERVAL = 2000;

	private Activity activity;
	private long lastBackTime = 0;

	public DClickExit(Activity activity) {
		this.activity = activity;
	}

	public void doubleClickExit(int keyCode) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastBackTime < EXIT_INTERVAL) {
			activity.finish();
		} else {
			lastBackTime = now;
			UIUtil.showShortToast(activity, "再按一次退出");
		}
	}
}
