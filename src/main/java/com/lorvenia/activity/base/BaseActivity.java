package com.lorvenia.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvotro.R;

/**
 * Base of the app's screens. A plain Activity: request codes are R.integer ids, wider than the 16
 * bits FragmentActivity allows, and screens use showDialog/onCreateDialog.
 */
public class BaseActivity extends Activity {

	protected LoaderConstant mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = LoaderConstant.getInstance(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageLoader.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImageLoader.onPause();
	}

	/**
	 * HeaderBar's home button ends its screen with result_go_index. Each screen below hands it on
	 * the same way, until the home screen, whose onActivityResult does not pass it here, shows.
	 * Subclasses that override this must call super for that result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == R.integer.result_go_index) {
			setResult(R.integer.result_go_index);
			finish();
		}
	}

	public LoaderConstant getmImageLoader() {
		return mImageLoader;
	}

	/**
	 * Closes a screen that has nothing to show.
	 */
	public void cancelAvtivity() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
