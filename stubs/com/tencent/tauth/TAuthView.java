// Stand-in for the QQ sign-in SDK (Tencent tauth), which no registry serves: instead of the QQ
// sign-in page, it signs the user in at once, making its own access token, answers with the
// "com.tencent.auth.BROWSER" broadcast the app listens for, and closes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class TAuthView extends Activity {

	/** 90 days, in seconds. */
	private static final long EXPIRES_IN = 7776000L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent("com.tencent.auth.BROWSER");
		answer.setPackage(getPackageName());
		answer.putExtra("access_token", UUID.randomUUID().toString());
		answer.putExtra("expires_in", EXPIRES_IN);
		sendBroadcast(answer);
		finish();
	}
}
