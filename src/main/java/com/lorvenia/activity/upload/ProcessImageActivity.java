/*
 * Loads a photo from a share, view or camera intent, decodes it off the main thread scaled to a
 * target size and rotated by its EXIF angle, and shows it. The header's next button then saves the
 * shown bitmap as a JPEG in the upload directory. For a food picture, the path goes onto the
 * shared upload picture and ChoseFoodPlaceActivity opens at the food step when a place is already
 * set, or at the place step otherwise. For a head picture, the file is posted as the user's image,
 * and the returned image name becomes the result. The EXIF latitude and longitude are stored on
 * the profile during decoding.
 */
package com.lorvenia.activity.upload;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.base.BaseUploadActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.base.UploadConstant;
import com.lorvenia.activity.upload.queue.UploadPicture;
import com.lorvenia.cache.ImageResizer;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGECACHE;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.ui.module.MSXTakePhoto;
import com.lorvenia.util.DecodeUtil;
import com.lorvenia.util.FileUtil;
import com.lorvenia.util.MSX;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class ProcessImageActivity extends BaseUploadActivity {

	/**
	 * uploadAndRefreshHeaderImg writes the result under the literal "filename", which equals this
	 * key.
	 */
	public static final String INTENT_RESULT_FILENAME = "filename";

	/**
	 * The intent extra that picks the flow. When it is missing, FOOD_TYPE is used.
	 */
	public static final String INTENT_DATA_TYPE = "type";
	public static final int FOOD_TYPE = 1;
	public static final int HEAD_TYPE = 2;

	private static final String TAG = ProcessImageActivity.class
			.getSimpleName();

	private View mImageContainer;
	private ImageView mImage;
	private ProfileConstant profile;
	/**
	 * Cleared at the start of each load and set only once a decoded bitmap is shown, so the next
	 * button does nothing while a load is running.
	 */
	private Uri mImageUri; // 照片的Uri对应二进制地址

	/**
	 * These are the decode bounds: 400x400 for a head picture, and the screen divided by 1.2 for
	 * food. For example, 1080x1920 gives 900x1600.
	 */
	private int imageWidth, imageHeight; // 传递给asynTask的图片宽高

	private int currentType; // 指定上传图片的类型(美食图还是用户头像)
	private MSXTakePhoto takePhoto; // 拍照上传对象

	private View.OnClickListener nextStepClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mImageUri != null) {
				goToUpload();
			}
		}
	};

	private void goToUpload() {
		// Saves the bitmap on screen, which is already scaled and rotated, not the source file.
		// The file is named after the current time in milliseconds.
		Drawable toRecycle = mImage.getDrawable();
		if (toRecycle != null) {
			// ImageView.setImageBitmap wraps the bitmap in a BitmapDrawable, which makes this cast
			// hold for images set by setImageURI.
			Bitmap bitmap = ((BitmapDrawable) toRecycle).getBitmap();
			if (!bitmap.isRecycled()) {
				// save scale image to file
				String fileName = String.format("msx_%s.%s",
						System.currentTimeMillis(), "jpg");
				File file = new File(FileUtil.getUploadDir(this), fileName);
				FileUtil.saveBmpToSd(bitmap, file, IMAGECACHE.UPLOAD);
				FileUtil.updateMedia(file.getAbsolutePath(), this);

				// go to next page
				if (currentType == FOOD_TYPE) {
					UploadPicture pic = UploadConstant.getInstance()
							.getUploadPicture();
					pic.setPicture_image(file.getAbsolutePath());

					Intent intent = new Intent(ProcessImageActivity.this,
							ChoseFoodPlaceActivity.class);
					String data = null;
					// A place id above 0 or a non-empty place name means uploadAgain carried the
					// place over, so the place step is skipped.
					if (pic.getPlace_id() > 0 || !TextUtils.isEmpty(pic.getPlace_name())) {
						data = String.format("lorvenia://ChoseFoodPlace?type=%s", "type_food");
					} else {
						data = String.format("lorvenia://ChoseFoodPlace?type=%s", "type_place");
					}					
					
					intent.setData(Uri.parse(data));

					startActivityForResult(intent,
							R.integer.result_finish_upload);
					this.finish();
				} else if (currentType == HEAD_TYPE) {
					try {
						uploadAndRefreshHeaderImg(file.getAbsolutePath());
					} catch (FileNotFoundException e) {
						cancelAvtivity();
					}
				}
			}
		}
	}

	private void uploadAndRefreshHeaderImg(String filename)
			throws FileNotFoundException {
		// The dialog is shown before the request. onMSXFinish closes it and finishes the screen
		// after either outcome, so the caller gets whichever result success or error set.
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
				this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				JSONObject result = response.optJSONObject("result");
				// The server's result.user_image string is what the caller receives as "filename".
				String img = result.optString("user_image");

				Intent intent = new Intent();
				intent.putExtra("filename", img);
				setResult(RESULT_OK, intent);

				Toast.makeText(getApplicationContext(),
						R.string.upload_header_pic_success, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			protected void onMSXError() {
				setResult(RESULT_CANCELED);
			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(ProcessImageActivity.this,
						R.id.upload_header_dialog);
				ProcessImageActivity.this.finish();
			}

		};
		UIUtil.showMSXDialog(this, R.id.upload_header_dialog);

		RequestParams params = new RequestParams();
		params.put("session_id", this.profile.getSessionid());
		// The saved file is sent as the multipart part picture_image, named header.jpg with type
		// image/jpeg.
		params.put("picture_image",
				new FileInputStream(filename), "header.jpg", "image/jpeg");

		HTTPREQ.USER_UPLOAD_HEAD.execute("", params, handler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.process_image);

		this.profile = ProfileConstant.getInstance(this);
		mImageLoader.clearCache();

		HeaderBar header = new HeaderBar(this);
		header.setCommonLeft();
		header.setRightBtn(nextStepClick, R.string.process_image_next);
		findViewById(R.id.header_right_btn).setEnabled(false); // 第一次进入该页面，没有选择图片的情况下，按钮处于不可点击状态

		mImage = (ImageView) findViewById(R.id.process_image);
		mImageContainer = findViewById(R.id.process_image_container);

		this.currentType = getIntent()
				.getIntExtra(INTENT_DATA_TYPE, FOOD_TYPE);

		if (this.currentType == HEAD_TYPE) {
			this.imageWidth = 400;
			this.imageHeight = 400;
		} else {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			this.imageWidth = (int) (metrics.widthPixels / 1.2f);
			this.imageHeight = (int) (metrics.heightPixels / 1.2f);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case R.id.upload_header_dialog:
			ProgressDialog pgDlg = new ProgressDialog(this);
			dialog = pgDlg;
			pgDlg.setMessage(getString(R.string.upload_header_pic));
			pgDlg.setCancelable(true);
			pgDlg.setIndeterminate(true);
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getIntent() != null) {
			handleIntent(getIntent());
			// Replacing the intent with an empty one, which has no action, stops a later resume,
			// such as the return from the camera, from loading the same image again.
			setIntent(new Intent());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case R.integer.result_take_photo: // 拍照后，需要得到photo的全路径
				if (null != takePhoto) {
					// The camera writes to the Uri that MSXTakePhoto prepared, so the path is read
					// from takePhoto and not from data.
					Uri uri = takePhoto.getMCurrentPhotoUri();
					loadAsync(uri);
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			if (Intent.ACTION_SEND.equals(action)) {
				Bundle extras = intent.getExtras();
				if (extras != null
						&& extras.containsKey(Intent.EXTRA_STREAM)) {
					Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
					loadAsync(uri);
				}
			} else if (Intent.ACTION_VIEW.equals(action)) {
				Uri data = intent.getData();
				loadAsync(data);
			} else if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
				if (takePhoto == null) {
					takePhoto = new MSXTakePhoto(this);
				}
				takePhoto.action();
			}
		}
	}

	private void loadAsync(Uri uri) {
		// Clears the old image and Uri first, so a click on next during the load is ignored.
		mImage.setImageDrawable(null);
		mImageUri = null;
		DownloadAsync task = new DownloadAsync();
		task.execute(uri);
	}

	/**
	 * Protected so that UploadByGallery can react to a finished load.
	 */
	protected void setImageURI(Uri uri, Bitmap bitmap) {
		mImage.setImageBitmap(bitmap);
		mImage.setBackgroundDrawable(null);// 加载完毕后去除遮罩
		findViewById(R.id.header_right_btn).setEnabled(true);
		mImageUri = uri;
	}

	/**
	 * A new task is created for each load. mUri keeps the Uri for onPostExecute.
	 */
	class DownloadAsync extends AsyncTask<Uri, Void, Bitmap> implements
			DialogInterface.OnCancelListener {

		private Uri mUri;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Bitmap doInBackground(Uri... params) { // 执行缩放旋转动作, 输出压缩BMP，用于显示用途
			// Only the first Uri is used; the others are ignored.
			mUri = params[0];
			float degrees = DecodeUtil
					.rotationForImage(
							ProcessImageActivity.this.getApplicationContext(),
							mUri);
			float[] latlng = DecodeUtil.getExifLatLng(
					ProcessImageActivity.this.getApplicationContext(), mUri);
			
			// The coordinates are written to the profile on the background thread, before
			// decoding.
			profile.setPhotoLat(latlng[0]);
			profile.setPhotoLng(latlng[1]);
			MSX.print(
					TAG,
					String.format("doInBackground degree:%s lat:%s lng:%s",
							degrees, latlng[0], latlng[1]));
			
			// 等待容器完成布局，getWidth 有时返回 0
			while (mImageContainer.getWidth() < 1) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					MSX.print(TAG, e.toString());
				}
			}
			Bitmap bitmap = ImageResizer.decodeSampleBitmapFromUri(mUri,
					imageWidth, imageHeight,
					ProcessImageActivity.this.getApplicationContext());

			// Rotates by the EXIF angle and recycles the unrotated copy. An angle of 0 returns the
			// decoded bitmap as it is, and a failed decode returns null for onPostExecute to report.
			if (degrees != 0 && bitmap != null) {
				// rotate image
				Matrix mat = new Matrix();
				mat.postRotate(degrees);
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), mat, true);
				if (!bitmap.isRecycled())
					bitmap.recycle();
				return rotatedBitmap;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				setImageURI(mUri, result);
			} else {
				Toast.makeText(ProcessImageActivity.this, "读取图片失败: " + mUri,
						Toast.LENGTH_LONG).show();
			}
		}

		public void onCancel(DialogInterface dialog) {
			this.cancel(true);
		}
	}
}
