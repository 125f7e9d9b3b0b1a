// Stand-in for the Sina Weibo SDK, which no registry serves: the app's handle on Weibo. The app
// key and redirect URL only matter to Weibo's sign-in page, which the stand-in skips.
package com.weibo.sdk.android;

public class Weibo {

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}
}
