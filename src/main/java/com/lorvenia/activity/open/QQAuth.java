/*
 * Launches the QQ login web view and turns the broadcast it sends back into listener callbacks.
 * auth() starts TAuthView with the app id, scope and callback URI. The answer arrives as a
 * "com.tencent.auth.BROWSER" broadcast caught by QQAuthReceiver, so registerIntentReceivers must
 * be called before auth() and unregisterIntentReceivers when done. A returned token flags the
 * profile and fires onQQAuthSuccess; an error field shows a toast and fires onQQAuthFailure.
 */
package com.lorvenia.activity.open;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.lorvenia.activity.base.ProfileConstant;
import com.tencent.tauth.TAuthView;

public class QQAuth {
	
	private final static String CALLBACK = "qqauth://foodapp.example";
	
	private Activity activity;

	private QQAuthListener qqAuthListener;

	private String QQ_APPID = "YOUR_QQ_APP_ID";
	
	private QQAuthReceiver receiver;

	public interface QQAuthListener {
		void onQQAuthSuccess(String token, long expires_in);
		void onQQAuthFailure();
	}

	public QQAuth(Activity activity, QQAuthListener qqAuthListener) {
		this.activity = activity;
		this.qqAuthListener = qqAuthListener;
	}
	
	/**
	 * 注册Action
	 */
	public void registerIntentReceivers() {
		receiver = new QQAuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 a receiver for non-system broadcasts must declare an export flag; not
			// exported means only broadcasts from this app reach it.
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * 反注册Action
	 */
	public void unregisterIntentReceivers() {
		// Skips the call when registerIntentReceivers has never run, since receiver is still null
		// then.
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
	}
	
	public void auth() {
	    Intent intent = new Intent(activity, TAuthView.class);
	    intent.putExtra("client_id", QQ_APPID);
	    intent.putExtra("scope", "get_user_info,add_share,check_page_fans");
	    intent.putExtra("target", "_self");
	    intent.putExtra("callback", CALLBACK);
	    activity.startActivity(intent);
	}
	
	public class QQAuthReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle exts = intent.getExtras();
			String access_token = exts.getString("access_token");
			// A missing expires_in falls back to 7776000 seconds, which is 90 days.
			long expires_in = exts.getLong("expires_in", 7776000L);
			String error_ret = exts.getString("error");
			String error_des = exts.getString("error_description");		
			// Token and error are checked separately, so a bundle carrying both fires the success
			// and the failure callbacks.
			if (access_token != null) {
				ProfileConstant.getInstance(activity).setQQAuth();
				qqAuthListener.onQQAuthSuccess(access_token, expires_in);
			}
			if (error_ret != null) {
				Toast.makeText(activity, "获取access token失败\n错误码: " + error_ret + "\n错误信息: " + error_des, Toast.LENGTH_LONG).show();
				qqAuthListener.onQQAuthFailure();
			}
		}
	}
	
}
