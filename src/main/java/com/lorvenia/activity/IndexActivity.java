/*
 * Runs the home screen: a sliding sidebar layout around the main content, with a header, bottom
 * buttons, a nav menu and the photo-upload dialogs. onCreate loads online config, builds
 * IndexMainContent with a message handler and starts location listening, which onPause stops.
 * onResume creates the nav menu the first time and refreshes it on later visits. Photos from the
 * upload dialogs come back through onActivityResult, which sends them to ProcessImageActivity
 * according to the dialog's class and updates the avatar once a head image is processed.
 * onLoginOut ends the session on the server and clears the shared login state before returning
 * home.
 */
package com.lorvenia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.lorvenia.activity.base.BaseRootActivity;
import com.lorvenia.activity.base.DClickExit;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.base.index.IndexHeaderBar;
import com.lorvenia.activity.base.index.IndexMainContent;
import com.lorvenia.activity.base.index.IndexNavMenu;
import com.lorvenia.activity.upload.ProcessImageActivity;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.location.BaiduLocationProxy;
import com.lorvenia.location.MSXLocationListener;
import com.lorvenia.ui.module.dialog.CameraShareDialog;
import com.lorvenia.ui.module.dialog.PictureDialogBase;
import com.lorvenia.ui.module.dialog.UploadHeadDialog;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.UIUtil;
import com.lorvenia.widget.view.SlidingAnimationLayout;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class IndexActivity extends BaseRootActivity implements
		IndexNavMenu.OnUserLoginOutListener, View.OnClickListener, SlidingAnimationLayout.SlideListener,MSXLocationListener {

	/**
	 * Used as the prefix of the upload analytics event names.
	 */
	private static final String TAG = IndexActivity.class.getSimpleName();

	private SlidingAnimationLayout mSlidingDoor;
	private IndexMainContent mIndexMainContent;
	private IndexNavMenu mIndexNavMenu;
	private DClickExit dbclickExit;
	private ProfileConstant profile;
	/**
	 * Holds the upload dialog shown most recently; its runtime class decides in onActivityResult
	 * whether a photo is handled as a head image or as a food share.
	 */
	private PictureDialogBase mUploadDialog;

	/********
	 * get location
	 ********/
	private BaiduLocationProxy bdLocProxy;

	// upload food pic
	public void uploadFoodPic() {
		// A CameraShareDialog already held is reused. A null field or an UploadHeadDialog is
		// replaced, so switching between the two upload kinds always builds a fresh dialog.
		if (mUploadDialog == null || mUploadDialog instanceof UploadHeadDialog)
			mUploadDialog = new CameraShareDialog(this);
		mUploadDialog.showDialog();
		MobclickAgent.onEvent(getApplicationContext(), TAG + "_IMAGE_CAMERA");
	}
	
	/**
	 * Mirror of uploadFoodPic: an UploadHeadDialog is reused, while a null field or a
	 * CameraShareDialog is replaced.
	 */
	public void uploadHeaderPic() {		
		if (mUploadDialog == null || mUploadDialog instanceof CameraShareDialog)
			mUploadDialog = new UploadHeadDialog(this);
			
		mUploadDialog.showDialog();
		MobclickAgent.onEvent(getApplicationContext(), TAG + "_IMAGE_HEADER");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_slidingdoor_v4);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		
		// The hot city list read from the analytics online parameters is kept in the shared
		// profile.
		String hotCityList = MobclickAgent.getConfigParams(this, "hot_city_list");		
		profile = ProfileConstant.getInstance(this);
		profile.setHotCityList(hotCityList);
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		
		IndexHeaderBar header = new IndexHeaderBar(this);
		header.setTurnMenuHandle(this);
		header.setSearchBtn(this);
		mSlidingDoor = (SlidingAnimationLayout) findViewById(R.id.index_sliding_animation_layout);
		mSlidingDoor.setListener(this);

		// Messages posted to the IncomingHandler reach the main content's processHandleMsg;
		// switchHome then shows the home section.
		mIndexMainContent = new IndexMainContent(this, mSlidingDoor, header,
				new IncomingHandler(this));
		mIndexMainContent.switchHome();

		// The update prompt appears only when the profile reports a newer version.
		if (profile.isHasNewVersion())
			UIUtil.showMSXDialog(this, R.id.update_app_dialog);
		
		bdLocProxy = new BaiduLocationProxy(this);
		this.enableMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume creates the nav menu, which needs the main content built in onCreate.
		// Later resumes refresh it only when the profile is logged in but no shared user object is
		// loaded yet.
		if (mIndexNavMenu == null) {
			mIndexNavMenu = new IndexNavMenu(this, mIndexMainContent);
		} else if (profile.isLogin()
				&& IndexMainContent.currentUserbase == null) {
			mIndexNavMenu.refresh();
		}
		// Profile counts are refreshed on every resume.
		mIndexMainContent.refreshProfileCount();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.disableMyLocation();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK is dropped without reaching super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.integer.result_login_to_index:
				mIndexMainContent.switchHome();
				break;
			case R.integer.result_switch_city_to_index:
				if (mIndexNavMenu != null) {
					mIndexNavMenu.refreshSwitchMenuCurrentCityName();
					mIndexMainContent.switchHome();
				}
				break;
			case R.integer.result_take_photo:
				// do take photo
				if (mUploadDialog != null) {
					// The camera photo's URI is taken from the dialog that started the capture,
					// not from data.
					Uri uri = mUploadDialog.getMCurrentPhotoUri();
					Intent intent = new Intent(this,
							ProcessImageActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					// Head photos are processed with a result request so result_process_header can
					// update the avatar; food photos are started with no result.
					if (mUploadDialog instanceof UploadHeadDialog) {
						intent.putExtra("type", ProcessImageActivity.HEAD_TYPE);
						startActivityForResult(intent, R.integer.result_process_header);
					} else if (mUploadDialog instanceof CameraShareDialog) {
						intent.putExtra("type", ProcessImageActivity.FOOD_TYPE);
						startActivity(intent);
					}
				}
				break;
			case R.integer.result_pick_photo:
				// do pick photo
				Uri uri = data.getData();
				Intent intent = new Intent(this, ProcessImageActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				if (mUploadDialog instanceof UploadHeadDialog) {
					intent.putExtra("type", ProcessImageActivity.HEAD_TYPE);
					startActivityForResult(intent, R.integer.result_process_header);
				} else if (mUploadDialog instanceof CameraShareDialog) {
					intent.putExtra("type", ProcessImageActivity.FOOD_TYPE);
					startActivity(intent);
				}
				break;

			case R.integer.result_process_header:
				// The processed file name is turned into the avatar-sized URL. The image view may
				// be absent from the current layout, so the load happens only when it is found.
				String filename = data.getStringExtra("filename");
				ImageView userImage = (ImageView) this
						.findViewById(R.id.profile_info_userimg);
				if (userImage != null) {
					filename = IMAGESIZE.PROFILE_INFO_USER_PIC.getSpecialSize(filename);
					mImageLoader.load(filename, userImage, userImage.getLayoutParams().width);
				}
				if (mIndexNavMenu != null) {
					mIndexNavMenu.refresh();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {

		case R.id.update_app_dialog:

			builder = new AlertDialog.Builder(this);

			builder.setTitle(getString(R.string.new_version_update));

			// With a null listener the cancel button only closes the dialog; the update button
			// opens settings with the update_apk action in its data URI.
			builder.setNegativeButton(getString(R.string.update_app_cancel),
					null);
			builder.setPositiveButton(getString(R.string.update_app),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent intent = new Intent(IndexActivity.this, ProfileSettingActivity.class);
							String data = String.format("lorvenia://ProfileSetting?action=%s", "update_apk");
							intent.setData(Uri.parse(data));
							startActivity(intent);
							
						}
					});

			dialog = builder.create();
			break;
		case R.id.index_loading_dialog:
			dialog = UIUtil.showCommonLoadingDialog(this, "");
			break;
		case R.id.logout_dialog:
			dialog = UIUtil.showCommonLoadingDialog(this,
					getString(R.string.index_user_logout));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys handled here return true to consume the event; all others go to super.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// The volume keys change the music stream and show the system volume panel.
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			AudioManager audioManager1 = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager1.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			// With the sidebar open, back goes to the double-press exit helper, which is created
			// once and kept in a field so the same instance sees every press. With it closed, back
			// opens the sidebar instead of leaving the screen.
			if (mSlidingDoor.isOpening()) {
				if (dbclickExit == null)
					dbclickExit = new DClickExit(this);
				dbclickExit.doubleClickExit(keyCode);
			} else {
				mSlidingDoor.openSidebar();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.index_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.index_exit:
			// exit_app_dialog is not built in this class's onCreateDialog, so creating it falls to
			// super.
			UIUtil.showMSXDialog(this, R.id.exit_app_dialog);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onLoginOut() {
		UIUtil.showMSXDialog(this, R.id.logout_dialog);
		// The main content is torn down before the logout request is sent.
		mIndexMainContent.destory();
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {
			@Override
			protected void onMSXSuccess(JSONObject response) {
				// The login flag, session id and shared user are cleared first; the task that
				// refreshes the menu, closes the dialog and returns home is then handed to
				// CommonUtil.simpleConfig.
				profile.setLogin(false);
				profile.setSessionid("");
				IndexMainContent.currentUserbase = null;
				Runnable task = new Runnable() {
					public void run() {
						mIndexNavMenu.refresh();
						UIUtil.dismissMSXDialog(IndexActivity.this, R.id.logout_dialog);
						mIndexMainContent.switchHome();
					}
				};
				CommonUtil.simpleConfig(IndexActivity.this, task);
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				// Failure answers are handled exactly like errors.
				onMSXError();
			}

			@Override
			protected void onMSXError() {
				// Still logged in: the dialog goes and the home section comes back.
				UIUtil.dismissMSXDialog(IndexActivity.this, R.id.logout_dialog);
				mIndexMainContent.switchHome();
			}
		};
		// The session id is read before the request and is cleared only on success.
		String params = "session_id=" + profile.getSessionid();
		HTTPREQ.LOGINOUT.execute(params, null, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_right_btn:
			MobclickAgent.onEvent(this, "ZERG_simple_search");
			Intent intent = new Intent(this, SimpleSearchActivity.class);
			startActivityForResult(intent, R.integer.result_go_index);
			break;
		case R.id.index_upload_camera:
			uploadFoodPic();
			break;
		case R.id.index_title_left_imgbtn:
			if (mSlidingDoor.isOpening()) {
				mSlidingDoor.closeSidebar();
			} else {
				mSlidingDoor.openSidebar();
			}
			break;
		case R.id.index_bottom_hot_topic:
			MobclickAgent.onEvent(this, "ZERG_hot_topic");
			Intent topintent = new Intent(this,HotTopicActivity.class);
			startActivityForResult(topintent, R.integer.result_go_index);
			break;
		case R.id.index_bottom_magzine_list:
			MobclickAgent.onEvent(this, "ZERG_foodzine_list");

			Intent foodzine = new Intent(this, MagzineListActivity.class);
			startActivityForResult(foodzine, R.integer.result_go_index);
			break;
		case R.id.index_bottom_foot_print:{
			MobclickAgent.onEvent(this, "ZERG_bottom_footprint");
			// The footprint and my-index buttons need a login and otherwise open the login screen.
			// Footprint passes the shared user object as an extra, while my-index puts the uid in
			// the data URI.
			if (profile.isLogin()) {
				Intent footPrintIntent = new Intent(this,
						ProfileFoodPrintActivity.class);
				footPrintIntent.putExtra("user", IndexMainContent.currentUserbase);
				startActivityForResult(footPrintIntent, R.integer.result_go_index);
			} else {
				CommonUtil.startLoginActivity(this);
			}
			}
			break;
		case R.id.index_bottom_my_index: {
			MobclickAgent.onEvent(this, "ZERG_bottom_myindex");
			if (profile.isLogin()) {
				Intent stuffintent = new Intent(this, ProfileInfoActivity.class);
				String data = String.format(
						"lorvenia://ProfileInfo?uid=%s", profile.getUid());
				stuffintent.setData(Uri.parse(data));
				startActivityForResult(stuffintent, R.integer.result_go_index);
			} else {
				CommonUtil.startLoginActivity(this);
			}
			
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSidebarOpened() {
	}

	@Override
	public void onSidebarClosed() {
	}

	@Override
	public boolean onContentTouchedWhenOpening() {
		// A touch on the content while the sidebar is open closes it, and returning true consumes
		// that touch.
		mSlidingDoor.closeSidebar();
		return true;
	}

	/**
	 * Forwards messages to the main content while the activity is alive.
	 */
	static class IncomingHandler extends Handler {
		/**
		 * A weak reference lets a queued message avoid keeping a destroyed activity reachable;
		 * messages arriving while it is finishing are ignored.
		 */
		private final WeakReference<IndexActivity> mActivityRef;

		IncomingHandler(IndexActivity activity) {
			mActivityRef = new WeakReference<IndexActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			IndexActivity activity = mActivityRef.get();
			if (activity != null && !activity.isFinishing()) {
				activity.mIndexMainContent.processHandleMsg(msg);
			}
		}
	}

	// ad cocoa
	private void initAdCocoa() {
	}

	public void enableMyLocation() {
		// The proxy is created in onCreate, so calls made before then do nothing.
		if (this.bdLocProxy != null) {
			this.bdLocProxy.startListening(this);
		}
	}

	public void disableMyLocation() {
		if (this.bdLocProxy != null) {
			this.bdLocProxy.stopListening();
		}
	}
	
	@Override
	public void onLocationChanged(BDLocation location) {
		
	}
}
