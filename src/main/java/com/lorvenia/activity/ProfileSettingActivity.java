/*
 * Settings screen where a user can bind or unbind two third-party accounts, switch push delivery
 * on or off, clear the cache, check for a newer app build and retry queued picture uploads. Every
 * click goes through onClick. Bind clicks start an auth flow whose success callback posts the
 * token through addBindOpen, while unbind clicks post a delete request, and both rewrite the
 * button label through changeBindView. That label text is itself the bind state. Cache clearing
 * runs on a worker thread and reports back through IncomingHandler, and the upload table is
 * rebuilt from UploadDataHelper whenever the queue changes.
 */
package com.lorvenia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.base.UploadConstant;
import com.lorvenia.activity.open.QQAuth;
import com.lorvenia.activity.open.SinaAuth;
import com.lorvenia.activity.upload.queue.UploadDataHelper;
import com.lorvenia.activity.upload.queue.UploadPicture;
import com.lorvenia.constval.ConstDevice;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Discount;
import com.lorvenia.service.asynctask.UploadServerTask;
import com.lorvenia.service.asynctask.UploadTransactionInterface;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.FileUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;
import com.welvotro.api.JPushInterface;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ProfileSettingActivity extends BaseActivity implements SinaAuth.SinaAuthListener,
		UploadTransactionInterface, View.OnClickListener, QQAuth.QQAuthListener,
		CompoundButton.OnCheckedChangeListener {
	private final static String TAG = ProfileSettingActivity.class
			.getSimpleName();

	public final static String ACTION_UPDATE_APK = "update_apk";

	private static final String INTENT_ACTION_TYPE = "action";
	/**
	 * Template for a launching URI: the %s becomes the action value, so "update_apk" makes
	 * onCreate click the update row at once, and "sina" or "qq" clicks that bind button.
	 */
	public static final String INTENT_URI = "lorvenia://ProfileSetting?action=%s";

	/**
	 * Sent as thirdparty_type when unbinding, and compared in the unbind callback to pick which
	 * profile flag to clear.
	 */
	private static final int THIRDPARTY_TYPE_SINA = 2;
	private static final int THIRDPARTY_TYPE_QQ = 3;

	private QQAuth qqAuth;
	private TextView bindWeiboView, bindQQView;

	private CheckBox pushSetting;

	private ProfileConstant profile;

	private SinaAuth sinaAuth;

	private TableLayout mTableLayout;

	private IncomingHandler handler;

	/**
	 * Action read from the launching URI; addBindOpen checks it so that a bind started by a "sina"
	 * or "qq" link closes the screen once the request ends.
	 */
	private String actionType;

	/**
	 * Holds the activity weakly so a delayed message does not keep a closed screen alive; messages
	 * that arrive after it is finishing or gone are dropped.
	 */
	static class IncomingHandler extends Handler {
		private final WeakReference<ProfileSettingActivity> mActivityRef;

		IncomingHandler(ProfileSettingActivity activity) {
			mActivityRef = new WeakReference<ProfileSettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ProfileSettingActivity activity = mActivityRef.get();
			if (activity != null && !activity.isFinishing()) {
				activity.processHandleMsg(msg);
			}
		}
	}

	/**
	 * The cache dialog is dismissed for every message, so any unknown code still removes it, just
	 * without a toast.
	 */
	private void processHandleMsg(Message msg) {
		UIUtil.dismissMSXDialog(ProfileSettingActivity.this,
				R.id.clear_cache_dialog);
		switch (msg.what) {
		case R.integer.profile_setting_clearcache_succ:
			Toast.makeText(ProfileSettingActivity.this,
					R.string.setting_clear_cache_success, Toast.LENGTH_SHORT)
					.show();
			break;
		case R.integer.profile_setting_clearcache_fail:
			Toast.makeText(ProfileSettingActivity.this,
					R.string.setting_clear_cache_failure, Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A bind label reading setting_unbind means the account is not bound yet, so the click
		// starts auth; any other label means bound, so the click sends an unbind request.
		case R.id.setting_bind_weibo_action:
			if (((TextView) v).getText().equals(
					getString(R.string.setting_unbind))) {
				// A new SinaAuth is made for each attempt and kept in the field so
				// onActivityResult can forward results to it and onSinaAuthSuccess can read its
				// token.
				sinaAuth = new SinaAuth(this, this);
				sinaAuth.auth();
			} else {
				unbind((TextView) v, THIRDPARTY_TYPE_SINA);
			}
			break;
		case R.id.setting_bind_qq_action:
			if (((TextView) v).getText().equals(
					getString(R.string.setting_unbind))) {
				// qqAuth is built once in onCreate with its receivers already registered, so it is
				// reused here.
				qqAuth.auth();
			} else {
				unbind((TextView) v, THIRDPARTY_TYPE_QQ);
			}
			break;
		case R.id.setting_clear_cache:
			// The handler is copied to a final local for the Runnable. The worker removes the
			// cache and posts the outcome 2000 ms later, so the dialog stays up two seconds after
			// removal ends; any exception becomes the failure message.
			final Handler mHandler = handler;
			UIUtil.showMSXDialog(this, R.id.clear_cache_dialog);

			Runnable task = new Runnable() {

				@Override
				public void run() {
					try {
						FileUtil.removeCache(getApplicationContext());
						mHandler.sendMessageDelayed(Message.obtain(mHandler,
								R.integer.profile_setting_clearcache_succ),
								2000L);
					} catch (Exception e) {
						mHandler.sendMessageDelayed(Message.obtain(mHandler,
								R.integer.profile_setting_clearcache_fail),
								2000L);
					}
				}

			};

			Thread t = new Thread(task);
			t.start();
			break;
		case R.id.setting_get_update:
			// With a newer version flagged in the profile, the fixed download location is handed
			// to whatever app handles ACTION_VIEW; otherwise only a toast appears.
			if (profile.isHasNewVersion()) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.setting_download_lastapk),
						Toast.LENGTH_LONG).show();
				String url = "https://downloads.example/files/app_last.apk";
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.setting_no_lastapk),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.upload_queue_item_tablerow:
			UIUtil.showMSXDialog(this, R.id.upload_queue_dialog);
			// The row tag is the UploadPicture set in getUploadQueueTableRow. Storing it in
			// UploadConstant lets onServerSuccessCallback find which queued entry to delete. The
			// task reports back through onServerSuccessCallback or onServerFailureCallback.
			UploadPicture pic = (UploadPicture) v.getTag();
			UploadConstant.getInstance().refreshData(pic);
			UploadServerTask upload_task = new UploadServerTask(
					getApplicationContext(), this, pic);
			new Thread(upload_task).run();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean check) {
		// Keeps the push service and the saved preference in step. onCreate registers this
		// listener only after setting the initial state, so opening the screen does not fire it.
		if (check) {
			JPushInterface.resumePush(ProfileSettingActivity.this);
			profile.setRecivePush(true);
		} else {
			JPushInterface.stopPush(ProfileSettingActivity.this);
			profile.setRecivePush(false);
		}
	}

	/**
	 * 获取未上传图片视图
	 */
	private TableRow getUploadQueueTableRow(UploadPicture pic) {
		TableRow row = (TableRow) getLayoutInflater().inflate(
				R.layout.profile_setting_upload_queue, null);
		if (pic != null) {
			TextView view = (TextView) row.findViewById(R.id.upload_queue_item_desc);
			view.setText(String.format("%s@%s", pic.getFood_name(),
					pic.getPlace_name()));
			row.setTag(pic);
			row.setOnClickListener(this);
		} else {
			row.setClickable(false);
			row.setFocusable(false);
		}
		return row;
	}

	/**
	 * 获取分割线视图
	 */
	private View getLine() {
		return getLayoutInflater().inflate(R.layout.horizontal_line, null);
	}

	/**
	 * On success the label reverts to unbound and the matching profile flag is cleared; on failure
	 * or error the label is set back to bound.
	 */
	private void unbind(final TextView view, final int type) {
		MSXJsonHttpResponseHandler unbindHandler = new MSXJsonHttpResponseHandler(
				this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				changeBindView(view, false);
				if (type == THIRDPARTY_TYPE_SINA) {
					profile.clearSinaAuth();
				}
				if (type == THIRDPARTY_TYPE_QQ) {
					profile.clearQQAuth();
				}
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				changeBindView(view, true);
			}

			@Override
			protected void onMSXError() {
				changeBindView(view, true);
			}

		};

		RequestParams params = new RequestParams();
		params.put("session_id", profile.getSessionid());
		params.put("thirdparty_type", String.valueOf(type));

		HTTPREQ.USER_DELETE_BIND.execute("", params, unbindHandler);
	}

	private void getUnUploadPicture() {
		// The first two children of the table are kept and everything after them is removed, so
		// repeated rebuilds do not stack rows.
		if (mTableLayout.getChildCount() > 2) {
			mTableLayout.removeViews(2, mTableLayout.getChildCount() - 2);
		}
		List<UploadPicture> pictures = UploadDataHelper
				.deserialize(ProfileSettingActivity.this);

		// Separators go only between rows: three pictures add row, line, row, line, row, five
		// views in all. A null or empty list adds one placeholder row.
		if (pictures != null && pictures.size() > 0) {
			for (int i = 0; i < pictures.size(); i++) {
				UploadPicture pic = pictures.get(i);
				mTableLayout.addView(getUploadQueueTableRow(pic));
				// 需要判断不是最后一个
				if (i < pictures.size() - 1) {
					mTableLayout.addView(getLine());
				}
			}
		} else {
			mTableLayout.addView(getUploadQueueTableRow(null));
		}

	}

	/**
	 * true shows setting_binded and false shows setting_unbind; onClick reads this text back, so
	 * these two strings are the stored bind state.
	 */
	private void changeBindView(TextView view, boolean check) {
		if (check) {
			view.setText(R.string.setting_binded);
		} else {
			view.setText(R.string.setting_unbind);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_setting);

		profile = ProfileConstant.getInstance(ProfileSettingActivity.this);

		handler = new IncomingHandler(this);

		// 初始化 QQ Auth
		qqAuth = new QQAuth(this, this);
		qqAuth.registerIntentReceivers();

		HeaderBar header = new HeaderBar(this);
		header.setCommonLeft();
		header.setTitle(R.string.index_nav_setting, true);
		header.setBackHomeRight();

		findViewById(R.id.setting_clear_cache).setOnClickListener(this);
		View getUpdateView = findViewById(R.id.setting_get_update);
		getUpdateView.setOnClickListener(this);

		bindWeiboView = (TextView) findViewById(R.id.setting_bind_weibo_action);
		bindQQView = (TextView) findViewById(R.id.setting_bind_qq_action);

		pushSetting = (CheckBox) findViewById(R.id.setting_push_notify_btn);
		if (profile.isRecivePush()) {
			pushSetting.setChecked(true);
		} else {
			pushSetting.setChecked(false);
		}
		pushSetting.setOnCheckedChangeListener(this);

		// When logged out the bind section is hidden and its views get no listeners, so a "sina"
		// or "qq" link's performClick has nothing to run.
		if (profile.isLogin()) {
			if (!profile.isSinaAuth()) {
				changeBindView(bindWeiboView, false);
			} else {
				changeBindView(bindWeiboView, true);
			}

			bindWeiboView.setOnClickListener(this);

			if (!profile.isQQAuth()) {
				changeBindView(bindQQView, false);
			} else {
				changeBindView(bindQQView, true);
			}

			bindQQView.setOnClickListener(this);
		} else {
			findViewById(R.id.profile_setting_bind_open_layout).setVisibility(
					View.GONE);
		}

		mTableLayout = (TableLayout) findViewById(R.id.profile_setting_upload_queue_layout);

		// The link action is acted on only after all click listeners are set, because performClick
		// needs them.
		Uri uri = getIntent().getData();
		if (uri != null) {
			actionType = uri.getQueryParameter(INTENT_ACTION_TYPE);
			if (ACTION_UPDATE_APK.equals(actionType)) {
				getUpdateView.performClick();
			} else if ("sina".equals(actionType)) {
				bindWeiboView.performClick();
			} else if ("qq".equals(actionType)) {
				bindQQView.performClick();
			}
		}

		getUnUploadPicture();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerIntentReceivers in onCreate.
		qqAuth.unregisterIntentReceivers();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Sina flow uses activity results; sinaAuth stays null until the first Sina bind
		// click.
		if (sinaAuth != null) {
			sinaAuth.authCallBackForResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		switch (id) {
		case R.id.open_bind_dialog:
			dialog.setMessage(getString(R.string.setting_binding));
			break;
		case R.id.clear_cache_dialog:
			dialog.setMessage(getString(R.string.setting_clear_cache_dialog));
			break;
		case R.id.upload_queue_dialog:
			dialog.setMessage(getString(R.string.start_upload));
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen with its own transition and consumes the key; other keys
			// use the default handling.
			finish();
			CommonUtil.switchActivityByAnim(this, R.anim.fade_in,
					R.anim.push_down_out);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void addBindOpen(final String thirdParty, String token) {
		// Shows the bind dialog and sends the token with session id and client type. Success marks
		// the label and flag bound and sets RESULT_OK; failure clears the flag, leaves the label,
		// and sets RESULT_CANCELED.
		UIUtil.showMSXDialog(this, R.id.open_bind_dialog);
		// 访问服务器，绑定third_party and token
		RequestParams params = new RequestParams();
		params.put("session_id", profile.getSessionid());
		params.put("third_party", thirdParty);
		params.put("client_type", ConstDevice.CLIENT_TYPE);
		params.put("token", token);

		MSXJsonHttpResponseHandler bindHandler = new MSXJsonHttpResponseHandler(this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {

				Toast.makeText(ProfileSettingActivity.this.getApplicationContext(),
						R.string.setting_bind_success, Toast.LENGTH_SHORT)
						.show();

				if ("sina".equals(thirdParty)) {
					changeBindView(bindWeiboView, true);
					profile.setSinaAuth();
				}
				if ("qq".equals(thirdParty)) {
					changeBindView(bindQQView, true);
					profile.setQQAuth();
				}

				setResult(RESULT_OK);
			}

			@Override
			protected void onMSXFailure(JSONObject response) {

				if ("sina".equals(thirdParty)) {
					profile.clearSinaAuth();
				}
				if ("qq".equals(thirdParty)) {
					profile.clearQQAuth();
				}
				setResult(RESULT_CANCELED);
			}

			@Override
			protected void onMSXFinish() {
				// Runs after either outcome, so the dialog is always dismissed. When the screen
				// was opened by a "sina" or "qq" link it then closes, returning the result just
				// set.
				UIUtil.dismissMSXDialog(ProfileSettingActivity.this,
						R.id.open_bind_dialog);
				if (!TextUtils.isEmpty(actionType) && ("sina".equals(actionType) || "qq".equals(actionType))) {
					finish();
				}
			}

		};

		HTTPREQ.USER_ADD_BIND.execute("", params, bindHandler);

	}

	@Override
	public void onSinaAuthSuccess() {
		// The token comes from the SinaAuth built in onClick.
		addBindOpen("sina", sinaAuth.getAccessToken().getToken());
	}

	@Override
	public void onSinaAuthFailure() {
	}

	@Override
	public void onQQAuthSuccess(String qqAccessToken, long expires_in) {
		// 绑定QQ
		addBindOpen("qq", qqAccessToken);
	}

	@Override
	public void onQQAuthFailure() {
	}

	@Override
	public void onServerSuccessCallback(Discount discount) {
		// Deletes the entry that onClick stored in UploadConstant, clears that holder, then
		// rebuilds the table without it.
		UIUtil.dismissMSXDialog(ProfileSettingActivity.this,
				R.id.upload_queue_dialog);
		UploadPicture pic = UploadConstant.getInstance().getUploadPicture();
		UploadDataHelper.deleteOne(pic.getId(),
				ProfileSettingActivity.this);
		UploadConstant.getInstance().destory();
		getUnUploadPicture();
		Toast.makeText(ProfileSettingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onServerFailureCallback() {
		// The entry stays in the queue, so the rebuilt table still lists it for another try.
		getUnUploadPicture();
		Toast.makeText(ProfileSettingActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
		UIUtil.dismissMSXDialog(ProfileSettingActivity.this,
				R.id.upload_queue_dialog);
	}

}
