/*
 * Loads and shows a user's profile for the uid in the launching URI. onCreate checks the uid,
 * builds the header and requests the base info with the uid and session id as a query. On success
 * the JSON "result" becomes a UserBase, a ProfileInfoBase fills in base info and recent food
 * prints, and the header title becomes the name. A uid of 0 also stores the record in
 * IndexMainContent.currentUserbase. Failure or error closes the screen, and the header's loading
 * indicator runs for the length of the request.
 */
package com.lorvenia.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.base.ProfileInfoBase;
import com.lorvenia.activity.base.index.IndexMainContent;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.UserBase;
import com.lorvenia.ui.module.HeaderBar;
import com.welvotro.R;

import org.json.JSONObject;

public class ProfileInfoActivity extends BaseActivity {
	public static final String INTENT_URI = "lorvenia://ProfileInfo?uid=%s";
	private static final String INTENT_UID = "uid";

	private UserBase userbase;
	private HeaderBar header;

	private ProfileInfoBase profileBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_info);
		Uri uri = getIntent().getData();
		if (uri != null) {
			String uidStr = uri.getQueryParameter(INTENT_UID);
			// Returning before the header is built means showLoading never runs on a null header.
			if (TextUtils.isEmpty(uidStr)) {
				cancelAvtivity();
				return;
			}
			header = new HeaderBar(this);
			header.setCommonLeft();
			header.setBackHomeRight();
			// Long.parseLong throws NumberFormatException for a non-numeric uid.
			initUserBaseInfo(Long.parseLong(uidStr));
		} else {
			cancelAvtivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// profileBase is set only by a successful response.
		if (profileBase != null) {
			profileBase.destory();
		}
		userbase = null;
	}

	/*------------------------ 基础逻辑 ------------------------*/
	private void showLoading() {
		header.showLoading();
	}

	private void dismissLoading() {
		header.dismissLoading();
	}

	/*------------------------ 初始化基础用户信息-------------------------------*/
	private void initUserBaseInfo(final long uid) {
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {
			@Override
			protected void onMSXSuccess(JSONObject response) {
				userbase = new Gson().fromJson(response.optString("result"), UserBase.class);
				// A null parse leaves the screen without profile content or title, but the
				// activity stays open.
				if (userbase != null) {
					if (uid == 0) {
						// 自己
						IndexMainContent.currentUserbase = userbase;
					}
					profileBase = new ProfileInfoBase(ProfileInfoActivity.this, userbase);
					profileBase.initBaseInfo();
					profileBase.genLastFoodPrints();
					header.setTitle(userbase.getName(), true);
				}
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				cancelAvtivity();
			}

			@Override
			protected void onMSXError() {
				cancelAvtivity();
			}

			@Override
			protected void onMSXFinish() {
				dismissLoading();
			}
		};
		// The loading indicator is started before execute and stopped in onMSXFinish.
		showLoading();
		HTTPREQ.PROFILE_BASE_INFO.execute(getReqBaseInfoUrl(uid), null, handler);
	}

	private String getReqBaseInfoUrl(long uid) {
		// For uid 5 and session id abc this builds "uid=5&session_id=abc".
		StringBuffer sb = new StringBuffer();
		sb.append("uid=" + uid);
		sb.append("&session_id=" + ProfileConstant.getInstance(this).getSessionid());
		return sb.toString();
	}

}
