/*
 * Fills the profile section. A ProfileInfoBase built from the given user renders the base info and
 * last food prints, and tapping the avatar starts the header-picture upload on IndexActivity.
 */
package com.lorvenia.activity.base.index;

import android.view.View;

import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ProfileInfoBase;
import com.lorvenia.pojo.UserBase;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

public class IndexProfile {

	private static final String TAG = IndexProfile.class.getSimpleName();

	private ProfileInfoBase profileBase;
	private BaseActivity mActivity;

	/**
	 * Casts mActivity, so the profile must be shown inside an IndexActivity.
	 */
	View.OnClickListener modifyUserHeaderImageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IndexActivity mIndexActivity = (IndexActivity) mActivity;
			mIndexActivity.uploadHeaderPic();
		}
	};

	public IndexProfile(BaseActivity activity, UserBase userbase) {
		this.mActivity = activity;
		showProfile(userbase);
	}

	public void showProfile(UserBase userbase) {
		profileBase = new ProfileInfoBase(mActivity, userbase);
		profileBase.initBaseInfo();
		profileBase.genLastFoodPrints();
		View userimg = mActivity.findViewById(R.id.profile_info_userimg);
		userimg.setOnClickListener(modifyUserHeaderImageClick);
		// Closes the loading dialog that processHandleMsg opened before creating this section.
		UIUtil.dismissMSXDialog(mActivity, R.id.index_loading_dialog);
	}

	public void refreshCount() {
		if (profileBase != null) {
			profileBase.refreshCount();
		}
	}

	/**
	 * Releases the profile views; a null profileBase is skipped.
	 */
	public void destory() {
		if (profileBase != null) {
			profileBase.destory();
		}
	}

}
