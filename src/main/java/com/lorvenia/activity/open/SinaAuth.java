/*
 * Runs Sina Weibo single-sign-on authorization and reports the outcome to a SinaAuthListener. The
 * constructor builds the Weibo client and its SsoHandler once. auth() starts authorization, and
 * the hosting activity must pass its onActivityResult to authCallBackForResult so the handler can
 * finish the flow. AuthDialogListener receives the result: on completion it flags the profile,
 * stores the token for getAccessToken and calls onSinaAuthSuccess; on an error, a cancel or an
 * exception it shows a toast and calls onSinaAuthFailure.
 */
package com.lorvenia.activity.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.util.MSX;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * 新浪微博授权
 */
public class SinaAuth {
	
	private static final String TAG = SinaAuth.class.getSimpleName();

	private Activity mActivity;

	private Oauth2AccessToken accessToken;

	private ProfileConstant profile;

	private SinaAuthListener authInterface;

	private SsoHandler mSsoHandler;

	/**
	 * Stays null until onComplete has run for this instance.
	 */
	public Oauth2AccessToken getAccessToken() {
		return accessToken;
	}

	public interface SinaAuthListener {
		void onSinaAuthSuccess();

		void onSinaAuthFailure();
	}

	public SinaAuth(Activity mActivity,
			SinaAuthListener authInterface) {
		this.mActivity = mActivity;
		this.authInterface = authInterface;
		Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY",
				"http://foodapp.example");
		mSsoHandler = new SsoHandler(mActivity, mWeibo);
		profile = ProfileConstant.getInstance(mActivity);
	}

	public void auth() {
		mSsoHandler.authorize(new AuthDialogListener());
	}
	
	/**
	 * 在调用Weibo SDK 的各接口的Activity 中重写onActivityResult 方法
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void authCallBackForResult(int requestCode, int resultCode,
			Intent data) {
		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}
	
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The profile is marked as Sina-authorized before the token fields are read from the
			// bundle.
			profile.setSinaAuth();
			
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");

			// expires_in is passed on as the string taken from the bundle, not parsed into a
			// number here.
			accessToken = new Oauth2AccessToken(token, expires_in);
			
			MSX.print(TAG, "token: " + token);

			authInterface.onSinaAuthSuccess();
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(mActivity, "授权出错: " + e.getMessage(),
					Toast.LENGTH_LONG).show();

			authInterface.onSinaAuthFailure();
		}

		@Override
		public void onCancel() {
			Toast.makeText(mActivity, "授权取消: ", Toast.LENGTH_LONG)
					.show();

			authInterface.onSinaAuthFailure();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mActivity, "授权出错: " + e.getMessage(),
					Toast.LENGTH_LONG).show();

			authInterface.onSinaAuthFailure();
		}
	}
	
	
}
