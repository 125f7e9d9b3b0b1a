/*
 * On every broadcast it receives, this creates a WXAPI for the context through WXAPIFactory and
 * registers the fixed app ID string with it.
 */
package com.lorvenia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 注册应用到微信
 * 
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		WXAPIFactory.createWXAPI(context, null).registerApp(
				"YOUR_WECHAT_APP_ID");
	}

}
