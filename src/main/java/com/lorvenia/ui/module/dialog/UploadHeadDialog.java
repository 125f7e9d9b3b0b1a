/*
 * Configures the shared photo picker with a 400x400 target size and its own title.
 */
package com.lorvenia.ui.module.dialog;

import android.app.Activity;

public class UploadHeadDialog extends PictureDialogBase {
	
	public UploadHeadDialog(Activity mActivity) {
		super(mActivity);
		TARGET_WIDTH = 400;
		TARGET_HEIGHT = 400;
		dialogTitle = "上传头像";
	}
}
