/*
 * When a child returns RESULT_FINISH_UPLOAD, passes that code and its intent to its own caller and
 * finishes, so a chain of upload screens closes together.
 */
package com.lorvenia.activity.base;

import android.content.Intent;

import com.welvotro.R;

public class BaseUploadActivity extends BaseActivity {
	public static final int RESULT_FINISH_UPLOAD = R.integer.result_finish_upload;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_FINISH_UPLOAD){
			setResult(RESULT_FINISH_UPLOAD, data);
			finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
