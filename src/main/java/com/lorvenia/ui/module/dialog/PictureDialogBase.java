/*
 * Presents a two-item chooser that either starts the camera capture inherited from MSXTakePhoto or
 * opens the system image picker, with the results delivered to the host activity's
 * onActivityResult. A tap logs an analytics event, dismisses the list, then dispatches on the item
 * index. Subclasses supply dialogTitle and, optionally, the target dimensions.
 */
package com.lorvenia.ui.module.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.lorvenia.activity.base.UploadConstant;
import com.lorvenia.ui.module.MSXTakePhoto;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;

public class PictureDialogBase extends MSXTakePhoto {

	/**
	 * Set by subclasses, for example 400 by 400 in UploadHeadDialog.
	 */
	public int TARGET_HEIGHT;
	public int TARGET_WIDTH;
	protected String dialogTitle;
	
	public PictureDialogBase(Activity mActivity) {
		super(mActivity);
	}
	
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
			// The picked image comes back to the activity under this request code, so its
			// onActivityResult must match on the same resource value.
			mActivity.startActivityForResult(wrapperIntent, R.integer.result_pick_photo);
		} catch (ActivityNotFoundException ex) {
			// Reached when no installed app can handle ACTION_GET_CONTENT for images.
			Toast.makeText(mActivity, "出错啦～～", Toast.LENGTH_SHORT).show();
		}
	}

	public void showDialog() {
		UploadConstant.getInstance().destory();
		String[] choices = {mActivity.getString(R.string.take_photo), mActivity.getString(R.string.pick_photo)};
		Context dialogContext = new ContextThemeWrapper(mActivity, android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(this.dialogTitle);
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Indexes follow the order of choices: 0 is take photo, 1 is pick photo.
				switch (which) {
				case 0:
					MobclickAgent.onEvent(mActivity, "index_open_camera");
					// The camera path runs only when external storage is mounted; otherwise a
					// toast suggests the gallery instead.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					}else{
						Toast.makeText(mActivity, "您的设备没有SD卡请使用从相册上传", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					MobclickAgent.onEvent(mActivity, "index_open_gallery");
					doPickPhotoFromGallery();
					break;
				default:
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
