/*
 * Shows one food image full screen, loaded by an AsyncTask, and lets the user copy it to the
 * upload folder from the options menu. onCreate reads the image URL from the launching URI, stores
 * it as the ImageView's tag and starts DownloadFullScreenAsync. The task tries the local cache
 * first, falls back to the network, and writes the result back to the cache. The menu's save
 * action reads the URL back from the tag and copies that cached file. Tapping the image or
 * pressing back closes the page with a fade.
 */
package com.lorvenia.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.enums.IMAGECACHE;
import com.lorvenia.util.BitmapUtil;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.FileUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.io.File;

/**
 * 食物大图展示页面
 */
public class FoodAllScreenActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = FoodAllScreenActivity.class
			.getSimpleName();

	private ProgressBar progressBar;
	private ImageView imageView;
	/**
	 * Kept as a field so onDestroy can cancel a load that is still running.
	 */
	private DownloadFullScreenAsync task;

	private static final String INTENT_IMG_URL = "image_url";

	public static final String INTENT_URI = "lorvenia://FoodAllScreen?"
			+ INTENT_IMG_URL + "=%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_all_screen);
		Uri uri = getIntent().getData();
		if (uri != null) {
			// A missing parameter and an empty one are treated alike: the page closes without
			// loading.
			String imageUrl = uri.getQueryParameter(INTENT_IMG_URL);
			if (TextUtils.isEmpty(imageUrl)) {
				cancelAvtivity();
			} else {
				progressBar = (ProgressBar) findViewById(R.id.food_all_screen_progressbar);
				imageView = (ImageView) findViewById(R.id.food_all_screen_imageview);
				// The tag is the only place the URL is kept; the save menu item reads it back from
				// here.
				imageView.setTag(imageUrl);
				imageView.setClickable(true);
				imageView.setOnClickListener(this);
				// 处理数据逻辑
				task = new DownloadFullScreenAsync();
				// Runs on a background thread; the image and progress bar change only in
				// onPostExecute on the UI thread.
				task.execute(imageUrl);
			}
		} else {
			// LOAD ERROR
			cancelAvtivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running when the page closes sets no image on it.
		if (task != null) {
			task.cancel(true);
		}
		CommonUtil.recycleImageView(imageView);
	}

	/**
	 * 重写onKeyDown按键方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed here so the fade animation replaces the default transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			CommonUtil.switchActivityByAnim(this, R.anim.fade_in,
					R.anim.fade_out);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater(); // 调用父类的该方法获得MenuInflater对象
		inflater.inflate(R.menu.food_all_screen_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.picture_save_local:
			String url = String.valueOf(imageView.getTag());
			// The file name comes from the URL, so it matches the name the download wrote into the
			// cache folder.
			String fileName = CommonUtil.splitFileName(url);

			File cacheFile = new File(FileUtil.getCacheDir(this), fileName);
			File uploadFile = new File(FileUtil.getUploadDir(this), fileName);
			try {
				// The copy succeeds only after the background load has written the cache file;
				// before that the exception path shows the failure toast.
				FileUtil.copyFile(cacheFile.getAbsolutePath(),
						uploadFile.getAbsolutePath());
				UIUtil.showShortToast(this, "图片已保存");

				// Registers the copied file with the media store so it shows up in gallery apps.
				FileUtil.updateMedia(uploadFile.getAbsolutePath(), this);

			} catch (Exception e) {
				UIUtil.showShortToast(this, "保存失败");
			}
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		this.finish();
		CommonUtil.switchActivityByAnim(this, R.anim.fade_in, R.anim.fade_out);
	}

	class DownloadFullScreenAsync extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {

			String imageUrl = params[0];
			// Cache lookup first; the network is hit only when the cache returns null.
			Bitmap bitmap = BitmapUtil.loadBitmap(imageUrl,
					IMAGECACHE.COMMON,
					FoodAllScreenActivity.this.getApplicationContext());
			if (bitmap == null) {
				bitmap = BitmapUtil.getBitmapFromUrl(imageUrl);
			}
			// Saving back to the cache is what later lets the save menu item find a file to copy.
			BitmapUtil.saveImageFile(imageUrl, bitmap, IMAGECACHE.COMMON,
					FoodAllScreenActivity.this.getApplicationContext());
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap means both cache and network failed, so the page shows a toast and
			// closes rather than staying blank.
			if (result != null) {
				imageView.setImageBitmap(result);
				progressBar.setVisibility(View.GONE);
			} else {
				Toast.makeText(FoodAllScreenActivity.this, "读取图片失败",
						Toast.LENGTH_LONG).show();
				cancelAvtivity();
			}
		}
	}
}
