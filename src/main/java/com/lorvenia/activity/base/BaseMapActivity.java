package com.lorvenia.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.amap.mapapi.map.MapActivity;
import com.welvotro.R;

/**
 * BaseActivity for the screens that show a map; see BaseActivity for what each member does.
 */
public class BaseMapActivity extends MapActivity {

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

	public void cancelAvtivity() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
