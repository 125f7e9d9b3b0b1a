/*
 * Collects the details of a food picture before upload: price, a typed or recorded comment, a star
 * rating and two share toggles. It then hands the shared upload picture to a background service.
 * The picture comes from the UploadConstant singleton, is filled from the form just before
 * sending, and the singleton is dropped once the service has been started. Both upload buttons
 * need a login: when logged out they start login with their own request code, and onActivityResult
 * copies the new session id and replays the click. SoundRecordBase calls run() when a recording
 * finishes so that the play controls appear; "upload again" sends the current picture and then
 * opens ProcessImageActivity for the next photo at the same place.
 */
package com.lorvenia.activity.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.activity.base.BaseUploadActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.base.SoundRecordBase;
import com.lorvenia.activity.base.UploadConstant;
import com.lorvenia.activity.upload.queue.UploadPicture;
import com.lorvenia.constval.ConstDevice;
import com.lorvenia.service.NotifyService;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.ui.module.MSXSoundPlayAsync;
import com.lorvenia.ui.module.dialog.CameraShareDialog;
import com.lorvenia.ui.module.dialog.PictureDialogBase;
import com.lorvenia.util.CommonUtil;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;

public class PictureUploadActivity extends BaseUploadActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, Runnable {

	/**
	 * Taken from UploadConstant in onCreate and taken again in uploadAgain, because uploadNow
	 * calls destory() on that singleton after sending.
	 */
	private UploadPicture pic;
	/**
	 * Their checked state mirrors the profile's auth flags at creation and after each auth result,
	 * and is sent as sync flags 1 or 0.
	 */
	private CheckBox checkSina, checkQQ;
	private Button uploadNowBtn, uploadAgainBtn;
	private EditText commentEdit; // 口水
	private ProfileConstant profile;

	private LinearLayout soundRecordLayout; // 语音录制的外套布局(含音量提示和显示布局)
	private FrameLayout soundPlaylayout, soundDisplayLayout; // 播放语音的外套布局(含播放和关闭布局)
	// 语音播放布局
	private ImageView soundPlayimg, soundCloseimg; // 播放语音和播放语音后，切换回原始状态按钮
	private TextView soundCommentBtn; // 副本的录音按钮

	private SoundRecordBase mSoundRecord; // 录音主对象
	private MSXSoundPlayAsync soundPlayAsync; // 语音播放

	private RatingBar ratingBar;
	/**
	 * Kept so that a take-photo result can read the Uri the dialog captured. It stays null until
	 * "upload again" is clicked while logged in.
	 */
	private PictureDialogBase mUploadDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The play button is wired only in run(), so the player and a recorded file exist by the
		// time this branch can fire.
		case R.id.picture_upload_sound_play:
			soundPlayAsync.play(mSoundRecord.getAudioFile().getAbsolutePath(),
					null);
			break;
		// Returns to the record state. This branch does not touch mSoundRecord, so an upload in
		// voice mode still checks the existing recording.
		case R.id.picture_upload_sound_play_close:
			soundDisplayLayout.setVisibility(View.VISIBLE);
			soundPlaylayout.setVisibility(View.GONE);
			soundRecordLayout.setVisibility(View.VISIBLE);
			break;
		// The edit box's visibility is the mode flag: VISIBLE means a text comment and GONE means
		// voice. refreshUploadPicStatus runs the same test, so only the comment of the current
		// mode is sent.
		case R.id.picture_upload_switch_mode:
			if (commentEdit.getVisibility() == View.GONE) {
				((ImageButton) v).setImageResource(R.drawable.mircophone_btn);
				commentEdit.setVisibility(View.VISIBLE);
				commentEdit.requestFocus();
				CommonUtil.showInputKeyboard(PictureUploadActivity.this,
						commentEdit);
				soundDisplayLayout.setVisibility(View.GONE);
				// INVISIBLE instead of GONE keeps the record button's space in the layout while
				// text mode is on.
				soundCommentBtn.setVisibility(View.INVISIBLE);
			} else {
				((ImageButton) v).setImageResource(R.drawable.keyboard_btn);
				CommonUtil.hideInputKeyboard(PictureUploadActivity.this,
						commentEdit.getWindowToken());
				commentEdit.setVisibility(View.GONE);
				soundDisplayLayout.setVisibility(View.VISIBLE);
				soundCommentBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.picture_upload_again_btn:
			// 未登录情况下,直接跳转登录
			if (!profile.isLogin()) {
				// A separate request code lets onActivityResult replay this button, and not
				// "upload now", after login.
				CommonUtil.startLoginActivity(PictureUploadActivity.this,
						R.integer.result_login_to_upload_again);
			} else {
				mUploadDialog = new CameraShareDialog(PictureUploadActivity.this);
				mUploadDialog.showDialog();
			}
			break;
		case R.id.picture_upload_now_btn:
			// 未登录情况下,直接跳转登录
			if (!profile.isLogin()) {
				CommonUtil.startLoginActivity(PictureUploadActivity.this,
						R.integer.result_login_to_upload);
			} else {
				// The screen closes with result_finish_upload only when the upload started. A
				// missing food or place name keeps the user here.
				if (uploadNow()) {
					PictureUploadActivity.this.setResult(R.integer.result_finish_upload);
					finish();
				}
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checking a box starts login or auth; unchecking does nothing. A box checked while
		// logged out is unchecked again, and the boxes are re-synced with the profile after any
		// auth result.
		if (isChecked) {
			if (!profile.isLogin()) {
				// Unchecking calls this listener again with false, which does nothing, so there is
				// no loop.
				buttonView.setChecked(false);
				CommonUtil.startLoginActivity(PictureUploadActivity.this);
			} else {
				switch (buttonView.getId()) {
				case R.id.picture_upload_check_sina:
					// An account that is already authorised needs no further step; the box simply
					// stays checked.
					if (!profile.isSinaAuth())
						CommonUtil.authForShare(PictureUploadActivity.this,
								"sina",
								R.integer.result_sina_auth);
					break;
				case R.id.picture_upload_check_qq:
					if (!profile.isQQAuth())
						CommonUtil.authForShare(PictureUploadActivity.this,
								"qq", R.integer.result_qq_auth);
					break;
				}
			}
		}
	}

	/**
	 * Each finished recording swaps the record layout for the play layout. The player is created
	 * by the first one and reused after.
	 */
	@Override
	public void run() { // 录音后，弹出播放对话框
		// The views are looked up again on each call, and setting the listeners again only
		// replaces them.
		soundPlaylayout = (FrameLayout) this
				.findViewById(R.id.picture_upload_sound_play_layout);
		soundPlayimg = (ImageView) soundPlaylayout
				.findViewById(R.id.picture_upload_sound_play);
		soundCloseimg = (ImageView) soundPlaylayout
				.findViewById(R.id.picture_upload_sound_play_close);

		soundPlayimg.setOnClickListener(this);
		soundCloseimg.setOnClickListener(this);

		soundDisplayLayout.setVisibility(View.GONE);
		soundPlaylayout.setVisibility(View.VISIBLE);
		soundRecordLayout.setVisibility(View.GONE);
		if (soundPlayAsync == null)
			soundPlayAsync = new MSXSoundPlayAsync(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_upload);

		// The session id is copied now and again after a login result, because logging in gives a
		// new one.
		profile = ProfileConstant.getInstance(this);

		pic = UploadConstant.getInstance().getUploadPicture();
		pic.setSession_id(profile.getSessionid());

		HeaderBar header = new HeaderBar(this);
		header.setCommonLeftOnly();
		header.setTitle(R.string.picture_upload_title, true);

		uploadNowBtn = (Button) findViewById(R.id.picture_upload_now_btn);
		uploadAgainBtn = (Button) findViewById(R.id.picture_upload_again_btn);
		uploadNowBtn.setOnClickListener(this);
		uploadAgainBtn.setOnClickListener(this);

		commentEdit = (EditText) findViewById(R.id.picture_upload_comment);
		commentEdit.setOnClickListener(this);

		checkSina = (CheckBox) findViewById(R.id.picture_upload_check_sina);
		checkSina.setOnCheckedChangeListener(this);
		checkQQ = (CheckBox) findViewById(R.id.picture_upload_check_qq);
		checkQQ.setOnCheckedChangeListener(this);

		// The listeners are already attached, so a true value here runs onCheckedChanged. When
		// logged in with that account authorised, it does nothing further.
		checkSina.setChecked(profile.isSinaAuth());
		checkQQ.setChecked(profile.isQQAuth());

		// 语音录制部分
		soundRecordLayout = (LinearLayout) findViewById(R.id.picture_upload_sound_record_layout);
		soundDisplayLayout = (FrameLayout) findViewById(R.id.picture_upload_sound_display);
		soundCommentBtn = (TextView) findViewById(R.id.picture_upload_sound_btn);
		View soundVolumnView = findViewById(R.id.picture_upload_sound_volumn);
		// The recorder draws into the display and volume views and calls run() on this activity
		// after each recording.
		mSoundRecord = new SoundRecordBase(this, soundDisplayLayout,
				soundCommentBtn, soundVolumnView);
		mSoundRecord.setAfterFinishTask(this);

		ImageButton imgbtn = (ImageButton) findViewById(R.id.picture_upload_switch_mode);
		imgbtn.setOnClickListener(this);

		// The rating is later cast to int, so a half star is dropped: 3.5 is sent as 3.
		ratingBar = (RatingBar) findViewById(R.id.picture_upload_ratingbar);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on the result code first. Only RESULT_OK is sorted by request code; every
		// other result goes to the default branch.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case R.integer.result_sina_auth:
			case R.integer.result_qq_auth:
				// Both boxes are refreshed whichever auth returned, since either flag may have
				// changed.
				checkSina.setChecked(profile.isSinaAuth());
				checkQQ.setChecked(profile.isQQAuth());
				break;
			case R.integer.result_login_to_upload:
				// 跳转登录后重新发起上传请求
				this.pic.setSession_id(this.profile.getSessionid());
				// performClick runs the onClick branch again, now logged in, so the upload either
				// starts or shows its missing-name toast.
				this.uploadNowBtn.performClick();
				break;
			// The current picture is uploaded first, and only then is a new photo from
			// CameraShareDialog sent to ProcessImageActivity. The place is kept for the next picture.
			// A current picture that lacks a name keeps the user here instead.
			case R.integer.result_take_photo:
				// The place id and name are read before uploadAgain runs, because uploadNow drops
				// the shared state that holds them.
				if (null != mUploadDialog && this.uploadAgain(this.pic.getPlace_id(),
						this.pic.getPlace_name())) {
					Intent i = new Intent(this, ProcessImageActivity.class);
					i.setAction(Intent.ACTION_VIEW);
					i.setData(mUploadDialog.getMCurrentPhotoUri());
					i.putExtra(ProcessImageActivity.INTENT_DATA_TYPE,
							ProcessImageActivity.FOOD_TYPE);
					startActivity(i);
				}
				break;
			case R.integer.result_pick_photo:
				if (this.uploadAgain(this.pic.getPlace_id(),
						this.pic.getPlace_name())) {
					Intent i = new Intent(this, ProcessImageActivity.class);
					i.setAction(Intent.ACTION_VIEW);
					// A picked photo's Uri comes from the result intent, while a taken photo's Uri
					// comes from the dialog.
					i.setData(data.getData());
					i.putExtra(ProcessImageActivity.INTENT_DATA_TYPE,
							ProcessImageActivity.FOOD_TYPE);
					startActivity(i);
				}
				break;
			case R.integer.result_login_to_upload_again:
				this.pic.setSession_id(this.profile.getSessionid());
				this.uploadAgainBtn.performClick();
				break;
			}
			break;
		default:
			// A cancelled or failed auth leaves its box unchecked.
			if (requestCode == R.integer.result_sina_auth || requestCode == R.integer.result_qq_auth) {
				checkSina.setChecked(profile.isSinaAuth());
				checkQQ.setChecked(profile.isQQAuth());
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Copies the form onto pic. It is called only by uploadNow, right before the name check. In
	 * text mode the typed text is sent even when empty. In voice mode the path and length are set
	 * only when a recording exists. The boxes map to 1 when checked and 0 when not.
	 */
	private void refreshUploadPicStatus() {
		pic.setFood_price(getFoodPrice());
		if (commentEdit.getVisibility() == View.VISIBLE) {
			pic.setComment(commentEdit.getText().toString());
		} else {
			if (!mSoundRecord.isEmpty()) {
				pic.setSound_comment(mSoundRecord.getAudioFile()
						.getAbsolutePath());
				pic.setSound_comment_time(mSoundRecord.getRecordSeconds());
			}
		}
		pic.setSync_weibo(checkSina.isChecked() ? 1 : 0);
		pic.setSync_qq(checkQQ.isChecked() ? 1 : 0);
		pic.setStar((int) ratingBar.getRating());
	}

	/**
	 * Parses the price as a float and truncates it toward zero: "12.8" gives 12. Empty or
	 * non-numeric text gives 0, and an oversized value such as "1e10" saturates to
	 * Integer.MAX_VALUE.
	 */
	private int getFoodPrice() {
		EditText foodPriceEdit = (EditText) findViewById(R.id.picture_upload_food_price);
		String foodPrice = foodPriceEdit.getText().toString();
		int price = 0;
		try {
			price = (int) Float.parseFloat(foodPrice);
		} catch (NumberFormatException e) {
			price = 0;
		}
		return price;
	}

	/**
	 * The steps run in this order: fill the picture, check both names, release the recorder and
	 * player, log the analytics event, start NotifyService with the picture as an extra, and then
	 * drop the shared upload state. Neither name is set on this screen, so both must already be on
	 * the shared picture.
	 */
	private boolean uploadNow() {
		refreshUploadPicStatus();
		// Food name and place name are both required. Without either, a toast is shown and the
		// upload does not start, and the recorder and player stay for the user still here.
		if (!TextUtils.isEmpty(pic.getFood_name())
				&& !TextUtils.isEmpty(pic.getPlace_name())) {
			mSoundRecord.releaseSource();
			if (soundPlayAsync != null)
				soundPlayAsync.destory();
			MobclickAgent.onEvent(this, "final_upload_foodpic");
			
			// The service gets the picture through the intent extra, so dropping the singleton
			// afterwards does not take it away from the upload.
			Intent intent = new Intent(this, NotifyService.class);
			intent.putExtra("intent_mode", ConstDevice.UPLOAD_FOOD_MODE);
			intent.putExtra("intent_pic", pic);
			startService(intent);
			Toast.makeText(PictureUploadActivity.this, R.string.start_upload,
					Toast.LENGTH_SHORT).show();
			UploadConstant.getInstance().destory();
			return true;
		} else {
			Toast.makeText(PictureUploadActivity.this, R.string.start_upload_ex,
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * The caller captures the place id and name before uploadNow resets the shared state. They are
	 * written onto the next picture, so ProcessImageActivity opens the food step rather than the
	 * place step. Returns whether the upload started.
	 */
	private boolean uploadAgain(long place_id, String place_name) {
		// After uploadNow, pic still refers to the picture just sent. It is fetched again so that
		// the place lands on the next one.
		if (uploadNow()) {
			pic = UploadConstant.getInstance().getUploadPicture();
			pic.setPlace_id(place_id);
			pic.setPlace_name(place_name);
			PictureUploadActivity.this.setResult(R.integer.result_finish_upload);
			finish();			
			return true;
		}
		return false;
	}

}
