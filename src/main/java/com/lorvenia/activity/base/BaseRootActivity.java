/*
 * Base for root screens that supplies the exit confirmation dialog. Its negative button opens the
 * Umeng feedback screen. The positive button releases the app's shared loader, notification
 * service and object cache and then ends the process.
 */
package com.lorvenia.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lorvenia.service.NotifyService;
import com.welvotro.R;
import com.umeng.fb.UMFeedbackService;

public class BaseRootActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		switch (id) {
		case R.id.exit_app_dialog:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.must_leave_out));
			builder.setNegativeButton(getString(R.string.do_stay_goon),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							//友盟反馈
							UMFeedbackService.openUmengFeedbackSDK(BaseRootActivity.this);
						}
					});
			builder.setPositiveButton(getString(R.string.do_leave_out),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
							// The loader is released and the notification service stopped before
							// finish; System.exit then ends the process, so nothing after it runs.
							LoaderConstant.getInstance(
									getApplicationContext()).onDestory();
							getApplication()
									.stopService(
											new Intent(
													getApplicationContext(),
													NotifyService.class));

							BaseRootActivity.this.finish();
							ObjectCacheConstant.getInstance().destory();
							System.exit(0);
						}
					});
			alertDialog = builder.create();
			break;
		default:
			// Ids other than exit_app_dialog give null instead of reaching the base class.
			alertDialog = null;
			break;
		}
		return alertDialog;
	}
}
