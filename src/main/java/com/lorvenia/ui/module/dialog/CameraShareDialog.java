/*
 * Reuses the camera-or-gallery photo picker from PictureDialogBase unchanged, giving it only its
 * own fixed dialog title.
 */
package com.lorvenia.ui.module.dialog;

import android.app.Activity;

public class CameraShareDialog extends PictureDialogBase {

	private static final String TAG = CameraShareDialog.class.getSimpleName();

	public CameraShareDialog(Activity mActivity) {
		super(mActivity);
		dialogTitle = "分享美食";
	}
}
