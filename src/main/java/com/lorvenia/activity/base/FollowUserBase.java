/*
 * Follows or unfollows another user when a button is clicked. The clicked CheckedTextView carries
 * the target user id in its tag, and its checked state says whether that user is already followed.
 * onClick first checks login and ignores clicks on the user's own id. It then shows a progress
 * dialog and sends either a follow or an unfollow request. The response handler either flips the
 * button through setTextStatus and updates the shared follow count and the listener, or puts back
 * the state from before the click.
 */
package com.lorvenia.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.lorvenia.activity.base.index.IndexMainContent;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.util.CommonUtil;
import com.welvotro.R;

import org.json.JSONObject;

public class FollowUserBase implements android.view.View.OnClickListener {

	private static final String TAG = FollowUserBase.class.getSimpleName();

	/**
	 * Replaced by each showFollowDialog call; onMSXFinish dismisses whichever dialog this field
	 * holds when the request ends.
	 */
	private Dialog dialog;

	private Activity mActivity;

	private FollowUserListener followUserListener;

	public FollowUserBase(Activity mActivity,
			FollowUserListener followUserListener) {

		this.mActivity = mActivity;

		this.followUserListener = followUserListener;

	}

	/**
	 * Sets the button to the given state. The shared follow count and the listener change only
	 * when changed is true, that is after a request succeeded, not when a failed one restores it.
	 */
	private void setTextStatus(boolean status, CheckedTextView v, long uid, boolean changed) {

		if (status) {

			v.setChecked(true);

			v.setText(R.string.profile_info_followed);

			if (changed && null != IndexMainContent.currentUserbase) {

				IndexMainContent.currentUserbase.add_follow_count();
			}

			if (changed && null != followUserListener) {

				followUserListener.followAction(uid);

			}

		} else {

			v.setChecked(false);

			v.setText(R.string.profile_info_follow);

			if (changed && null != IndexMainContent.currentUserbase) {

				IndexMainContent.currentUserbase.decrease_follow_count();
			}

			if (changed && null != followUserListener) {

				followUserListener.unFollowAction(uid);

			}

		}

	}

	@Override
	public void onClick(View v) {

		if (!ProfileConstant.getInstance(mActivity).isLogin()) {

			CommonUtil.startLoginActivity(mActivity);

			return;
		}

		final CheckedTextView view = (CheckedTextView) v;

		// The tag must hold a numeric id. String.valueOf turns a null tag into "null", so every
		// Long.parseLong below would throw.
		final String user_id = String.valueOf(view.getTag());

		boolean isself = ProfileConstant.getInstance(mActivity).isUself(
				Long.parseLong(user_id));

		if (isself) {
			return;
		}

		// Checked means already followed, so a checked button sends an unfollow and an unchecked
		// one a follow. The button itself is not toggled until the server answers.
		final boolean status = view.isChecked();

		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
				mActivity) {

			@Override
			protected void onMSXSuccess(JSONObject response) {

				// Success applies the opposite of the state at click time, with changed true, so
				// the follow count and the listener see the change once.
				setTextStatus(!status, view, Long.parseLong(user_id), true);

			}

			@Override
			protected void onMSXFailure(JSONObject response) {

				// Failure and error reapply the state from before the click with changed false,
				// which leaves the count and the listener untouched.
				setTextStatus(status, view, Long.parseLong(user_id), false);

			}

			@Override
			protected void onMSXError() {

				setTextStatus(status, view, Long.parseLong(user_id), false);

			}

			@Override
			protected void onMSXFinish() {

				// Dismissing only while the dialog still has a window and the activity is not
				// finishing avoids touching a dialog whose activity is being torn down.
				if (dialog.getWindow() != null && !mActivity.isFinishing()) {

					dialog.dismiss();

				}

			}

		};

		if (status) {

			showFollowDialog(!status);

			HTTPREQ.USER_SOCIAL_UN_FOLLOW_USER.execute(
					getFollowAndUnFollowReqParam(Long.parseLong(user_id)),
					null, handler);

		} else {

			showFollowDialog(status ? false : true);

			HTTPREQ.USER_SOCIAL_FOLLOW_USER.execute(
					getFollowAndUnFollowReqParam(Long.parseLong(user_id)),
					null, handler);
		}
	}

	private void showFollowDialog(boolean status) {

		dialog = new Dialog(mActivity, R.style.custom_dialog);

		dialog.setContentView(R.layout.index_loading_dialog);

		dialog.setCancelable(true);

		if (status) {

			((TextView) dialog.findViewById(R.id.index_loading_dialog_msg))
					.setText("关注ing...");

		} else {

			((TextView) dialog.findViewById(R.id.index_loading_dialog_msg))
					.setText("取消关注ing...");

		}

		dialog.show();
	}

	/**
	 * Builds the form body shared by the follow and unfollow requests. Example: uid 42 gives
	 * "session_id=<current session>&uid=42".
	 */
	private String getFollowAndUnFollowReqParam(long uid) {

		StringBuffer sb = new StringBuffer();

		sb.append("session_id="
				+ ProfileConstant.getInstance(mActivity).getSessionid());
		sb.append("&uid=" + uid);

		return sb.toString();
	}

	public interface FollowUserListener {

		public void followAction(long uid);

		public void unFollowAction(long uid);

	}

}
