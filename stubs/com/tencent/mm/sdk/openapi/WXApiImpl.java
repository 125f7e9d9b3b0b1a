// Stand-in for the WeChat SDK, which no registry serves: there is no WeChat app to talk to, so a
// registered app's requests are accepted and the last one kept in lastReq, the app id last
// registered is kept in registeredAppId, and no intent is ever WeChat's. The reported level is the
// first that can share to the timeline.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class WXApiImpl implements IWXAPI {

	private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

	public static BaseReq lastReq;
	public static String registeredAppId;

	private String appId;

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		registeredAppId = appId;
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return false;
	}

	@Override
	public int getWXAppSupportAPI() {
		return TIMELINE_SUPPORTED_SDK_INT;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (appId == null) {
			return false;
		}
		lastReq = req;
		return true;
	}
}
