/*
 * Lets a user sign in with a username and password, create an account, or sign in through SinaAuth
 * or QQAuth, with a radio group switching between a login form and a register form. Every path
 * ends in an HTTPREQ call whose MSXJsonHttpResponseHandler shows a progress dialog by id and
 * dismisses it in onMSXFinish. On success each path goes into loginSuccessHandler, which stores
 * the returned session id in ProfileConstant, marks the profile logged in, returns RESULT_OK and
 * closes with an animation. QQAuth is built and its receivers registered in onCreate and
 * unregistered in onDestroy, while SinaAuth is rebuilt on each Sina click and receives activity
 * results through onActivityResult.
 */
package com.lorvenia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.open.QQAuth;
import com.lorvenia.activity.open.SinaAuth;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginAndRegisterActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, SinaAuth.SinaAuthListener, QQAuth.QQAuthListener,
		View.OnClickListener {
	/**
	 * Used as the prefix of analytics event names, so a Sina click is recorded as
	 * "LoginAndRegisterActivity_sina".
	 */
	private static final String TAG =LoginAndRegisterActivity.class.getSimpleName();
	private EditText loginUsername;
	private EditText loginPassword;
	private EditText emailEdit;
	private EditText usernameEdit;
	private RadioGroup mFilterModes;
	private EditText registerPassword;
	private TableLayout loginPage;
	private TableLayout registerPage;
	/**
	 * Shared profile instance: it supplies the session id and city id sent with requests and
	 * receives the new session id and login flag on success.
	 */
	private ProfileConstant profile;
	private TextView mainTips;
	/**
	 * Replaced on every Sina click, so onActivityResult and onSinaAuthSuccess always work with the
	 * most recently created instance.
	 */
	private SinaAuth sinaAuth;
	private QQAuth qqAuth;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_by_sina:
			MobclickAgent.onEvent(getApplicationContext(), TAG+"_sina");
			// A fresh SinaAuth replaces the one from onCreate, and its token is later read in
			// onSinaAuthSuccess.
			sinaAuth =new SinaAuth(this, this);
			sinaAuth.auth();
			break;
		case R.id.login_by_qq:
			MobclickAgent.onEvent(getApplicationContext(), TAG+"_qq");
			// Reuses the instance from onCreate, whose intent receivers are already registered.
			qqAuth.auth();
			break;
		case R.id.register_page:
		case R.id.register_email_edit:
		case R.id.register_nickname_edit:
		case R.id.register_password_edit:
		case R.id.login_page:
		case R.id.login_username_edit:
		case R.id.login_password_edit:
			// A tap on either form or any of its fields scrolls the ScrollView so that the top of
			// the LinearLayout holding mainTips sits at the top of the viewport.
			ScrollView scrollview =(ScrollView) findViewById(R.id.login_register_scrollview);
			scrollview.scrollTo(0, ((LinearLayout)mainTips.getParent()).getTop());
			break;
		default://当作是确定键
			// Any other clicked view submits whichever form is showing: login while loginPage is
			// visible, otherwise register.
			if(loginPage.getVisibility() ==View.VISIBLE){
				doLogin();
			}else{
				doRegister();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_and_register);
		
		// Fetched before any request is possible, because doLogin and both third-party callbacks
		// read the session id and city id from it.
		profile =ProfileConstant.getInstance(this);

		qqAuth =new QQAuth(this, this);
		// Registration here is balanced by unregisterIntentReceivers in onDestroy.
		qqAuth.registerIntentReceivers();
		sinaAuth =new SinaAuth(this, this);

		HeaderBar header= new HeaderBar(this);
		// The header buttons report clicks to this activity, so they reach onClick.
		header.addLoginRegistButtons(this);

        mFilterModes= (RadioGroup) findViewById(R.id.filter_modes);
		loginPage = (TableLayout) findViewById(R.id.login_page);
		loginPage.setOnClickListener(this);
		registerPage = (TableLayout) findViewById(R.id.register_page);
		registerPage.setOnClickListener(this);
		mainTips = (TextView)findViewById(R.id.login_register__main_tips);
		
		//other login
		TableRow loginByweibo =(TableRow)findViewById(R.id.login_by_sina);
		TableRow loginByQQ =(TableRow)findViewById(R.id.login_by_qq);
		loginByweibo.setOnClickListener(this);
		loginByQQ.setOnClickListener(this);
		
		// Both init methods search inside loginPage and registerPage, so those fields must already
		// be assigned.
		initLogin();
		initRegister();
		
		// The listener is attached before check(), so the initial selection runs onCheckedChanged
		// and sets up the login page and its tips.
		mFilterModes.setOnCheckedChangeListener(this);
        mFilterModes.check(R.id.filter_login);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(sinaAuth !=null){
			// Every result is forwarded unfiltered; any request-code check happens inside
			// SinaAuth.
			sinaAuth.authCallBackForResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the receivers registered in onCreate before the activity is torn down.
		qqAuth.unregisterIntentReceivers();
		super.onDestroy();
	}
	
	private void initLogin(){
		loginUsername =(EditText) loginPage.findViewById(R.id.login_username_edit);
		loginPassword =(EditText) loginPage.findViewById(R.id.login_password_edit);

		// Pressing Done in the password field submits the form; returning false leaves the event
		// unconsumed, so the editor's default handling still runs.
		loginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId ==EditorInfo.IME_ACTION_DONE){
					doLogin();
				}
				return false;
			}
		});
		loginUsername.setOnClickListener(this);
		loginPassword.setOnClickListener(this);
	}

	private void initRegister(){
		emailEdit =(EditText) registerPage.findViewById(R.id.register_email_edit);
		usernameEdit =(EditText) registerPage.findViewById(R.id.register_nickname_edit);
		registerPassword =(EditText) registerPage.findViewById(R.id.register_password_edit);
		registerPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId ==EditorInfo.IME_ACTION_DONE){
					doRegister();
				}
				return false;
			}
		});
		emailEdit.setOnClickListener(this);
		usernameEdit.setOnClickListener(this);
		registerPassword.setOnClickListener(this);
	}
	
	/**
	 * Checks email, then nickname, then password, and stops at the first empty one with a toast,
	 * so with all three empty only the email message appears. length()==0 treats whitespace as
	 * filled in. Unlike login, no session_id is sent.
	 */
	private void doRegister(){
		String username = usernameEdit.getText().toString();
		String passwd = registerPassword.getText().toString();
		String email =emailEdit.getText().toString();

		if(email.length()==0){
			Toast.makeText(this, "email不能为空～", Toast.LENGTH_SHORT).show();
			return;
		}
		if(username.length()==0){
			Toast.makeText(this, "昵称不能为空～", Toast.LENGTH_SHORT).show();
			return;
		}
		if(passwd.length()==0){
			Toast.makeText(this, "密码不能为空～", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params=new RequestParams();
		params.put("client_type", "android");
		params.put("user_name", username);
		params.put("passwd", passwd);
		params.put("email", email);
		params.put("reg_from", "2");

		// The dialog id shown here is the same id that onMSXFinish dismisses.
		UIUtil.showMSXDialog(this, R.id.register_dialog);
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
				this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				loginSuccessHandler(response);
			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(LoginAndRegisterActivity.this, R.id.register_dialog);
			}

		};
		HTTPREQ.REGISTER.execute("", params, handler);
	}
	
	/**
	 * Validates with TextUtils.isEmpty, checking the account before the password, then sends both
	 * with the stored session id under login_dialog.
	 */
	private void doLogin(){
		String username = loginUsername.getText().toString();
		String passwd = loginPassword.getText().toString();
		if(TextUtils.isEmpty(username)){
			Toast.makeText(this, "账户不能为空～", Toast.LENGTH_SHORT).show();
			return;
		}else if(TextUtils.isEmpty(passwd)){
			Toast.makeText(this, "密码不能为空～", Toast.LENGTH_SHORT).show();
			return;
		}
		UIUtil.showMSXDialog(this, R.id.login_dialog);
		RequestParams params=new RequestParams();
		params.put("client_type", "android");
		params.put("user_name", username);
		params.put("passwd", passwd);
		// The stored session id is sent even when empty, whereas the QQ path leaves it out in that
		// case.
		params.put("session_id", profile.getSessionid());

		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
				this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				loginSuccessHandler(response);
			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(LoginAndRegisterActivity.this, R.id.login_dialog);
			}

		};
		HTTPREQ.USER_LOGIN.execute("", params, handler);
	}

	/**
	 * Shared by register, login and both third-party logins. It expects the response to contain a
	 * "result" object with a "session_id" string.
	 */
	private void loginSuccessHandler(JSONObject response) {
		String sessionId = response.optJSONObject("result").optString(
				"session_id");
		profile.setSessionid(sessionId);
		profile.setLogin(true);
		CommonUtil.simpleConfig(this, null);
		// RESULT_OK tells the caller that login succeeded; the back key uses the same
		// finish-then-animate pair but sets no result, so the caller sees RESULT_CANCELED.
		setResult(Activity.RESULT_OK);
		finish();
		CommonUtil.switchActivityByAnim(this, R.anim.fade_in, R.anim.push_down_out);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		// Swaps which table is visible and updates both tip texts; any other radio id leaves the
		// screen unchanged.
		TextView otherTips = (TextView) findViewById(R.id.login_register_other_tips);
		switch(id){
		case R.id.filter_login:
			otherTips.setText(R.string.login_other_tips);
			registerPage.setVisibility(View.GONE);
			loginPage.setVisibility(View.VISIBLE);
			mainTips.setText(R.string.login_main_tips);
			break;
		case R.id.filter_register:
			otherTips.setText(R.string.register_other_tips);
			loginPage.setVisibility(View.GONE);
			registerPage.setVisibility(View.VISIBLE);
			mainTips.setText(R.string.register_main_tips);
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the dialogs that UIUtil shows by id. An unknown id returns null, and each built
		// dialog is indeterminate and can be cancelled with back.
		ProgressDialog mDialog =null;
		switch(id){
		case R.id.register_dialog:
			mDialog = new ProgressDialog(this);
			mDialog.setMessage("正在注册～～");
			break;
		case R.id.login_dialog:
			mDialog = new ProgressDialog(this);
			mDialog.setMessage("正在登录～～");
			break;
		case R.id.third_part_login_dialog:
			mDialog = new ProgressDialog(this);
			mDialog.setMessage("正在授权登录～～");
			break;
		}
		if(mDialog!=null){
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(true);
		}
		return mDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key is consumed and closes the screen with the same exit animation used after a
		// successful login.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			CommonUtil.switchActivityByAnim(this, R.anim.fade_in, R.anim.push_down_out);
			result =true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onSinaAuthSuccess() {
		// Shows the dialog before building the request that exchanges the Sina token for a
		// session.
		UIUtil.showMSXDialog(this, R.id.third_part_login_dialog);
		RequestParams params =new RequestParams();
		params.put("city_id", String.valueOf(profile.getCityId()));
		params.put("client_type", "android");
		// Reads the token from the current sinaAuth, the instance created by the latest Sina
		// click.
		params.put("token", sinaAuth.getAccessToken().getToken());
		params.put("session_id", profile.getSessionid());
		
		MSXJsonHttpResponseHandler thirdLoginHandler=new MSXJsonHttpResponseHandler(this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				loginSuccessHandler(response);
			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(LoginAndRegisterActivity.this, R.id.third_part_login_dialog);
				// shareApp is called from onMSXFinish, next to dismissing the dialog, rather than
				// from onMSXSuccess.
				CommonUtil.shareApp(getApplicationContext());
			}

		};
		HTTPREQ.USER_SINA_LOGIN.execute("", params, thirdLoginHandler);
	}

	@Override
	public void onSinaAuthFailure() {
	}

	@Override
	public void onQQAuthSuccess(String qqAccessToken, long expires_in) {
		RequestParams param = new RequestParams();
		param.put("city_id", String.valueOf(profile.getCityId()));
		param.put("client_type", "android");
		param.put("token", qqAccessToken);
		// expires_in is treated as seconds: 7200 becomes now plus 7,200,000 ms. The multiplication
		// is done in long arithmetic.
		param.put("expire_time", String.valueOf(System.currentTimeMillis()+expires_in*1000));
		
		String session_id = profile.getSessionid();
		// Unlike the other requests, session_id is added only when one is stored.
		if (!TextUtils.isEmpty(session_id)) {
			param.put("session_id", session_id);
		}
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {
			
			@Override
			protected void onMSXSuccess(JSONObject response) {
				loginSuccessHandler(response);
			}
			
			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(LoginAndRegisterActivity.this, R.id.third_part_login_dialog);
				CommonUtil.shareApp(getApplicationContext());
			}
			
		};
		// Shows the dialog only after the handler exists, right before the request is sent.
		UIUtil.showMSXDialog(this, R.id.third_part_login_dialog);
		HTTPREQ.USER_QQ_LOGIN.execute("", param, handler);
	}

	@Override
	public void onQQAuthFailure() {
	}

}
