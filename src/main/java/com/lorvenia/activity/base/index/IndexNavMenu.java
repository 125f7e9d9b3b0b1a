/*
 * Builds the index screen's navigation menu as table rows and turns taps on them into section
 * switches on IndexMainContent. Construction and refresh both fire a profile request. Its result
 * decides whether the signed-in or the signed-out menu set is added, and on success it publishes
 * the user as IndexMainContent.currentUserbase before the rows are created. Each clickable row
 * carries its INDEX_NAV_MENU value as a tag, which onClick reads back to choose the action.
 */
package com.lorvenia.activity.base.index;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvenia.activity.IndexActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.enums.INDEX_NAV_MENU;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.UserBase;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.widget.view.CornerImageView;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class IndexNavMenu implements View.OnClickListener {

	private static final String TAG = IndexNavMenu.class.getSimpleName();

	private LayoutInflater mInflater;
	private TableLayout mTableLayout;
	private IndexActivity activity;
	/**
	 * The activity itself receives logout requests from the EXIT row.
	 */
	private OnUserLoginOutListener loginOutListener;
	private IndexMainContent mIndexMainContent;
	/**
	 * 35 dp converted to pixels; this is the size of the profile-row avatar.
	 */
	private int avatarSize;
	private ProfileConstant profile;

	public interface OnUserLoginOutListener {
		void onLoginOut();
	}

	public IndexNavMenu(IndexActivity activity,
						IndexMainContent mIndexMainContent) {
		this.activity = activity;
		this.loginOutListener = activity;
		mInflater = activity.getLayoutInflater();
		mTableLayout = (TableLayout) activity
				.findViewById(R.id.index_nav_tablelayout);
		this.mIndexMainContent = mIndexMainContent;
		avatarSize = DimensionUtil.dipTopx(35, activity);
		profile = ProfileConstant.getInstance(activity);
		init();
	}

	private void init() {
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(activity) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				UserBase userbase = new Gson().fromJson(response
						.optString("result"), UserBase.class);
				// A user id of zero or below counts as not signed in, so no menu is added here.
				if (userbase.getUser_id() > 0) {
					profile.setUerInfo(userbase);
					IndexMainContent.currentUserbase = userbase;
					addAllMenu(INDEX_NAV_MENU.getLoginMenus());
					refreshSwitchMenuCurrentCityName();
				}
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				// For statuses 211 and 212, the stored login flag is cleared and the session id is
				// emptied.
				if (response.optInt("status") == 212
						|| response.optInt("status") == 211) {
					profile.setLogin(false);
					profile.setSessionid("");
				}
			}

			@Override
			protected void onMSXFinish() {
				// Skipped whenever currentUserbase is already set, so a successful sign-in does
				// not also get the signed-out menu.
				if (IndexMainContent.currentUserbase == null) {
					profile.setUerInfo(null);
					addAllMenu(INDEX_NAV_MENU.getUnLoginMenus());
					refreshSwitchMenuCurrentCityName();
				}
			}
		};
		// The query is session_id=<id>, prefixed with uid=0& when the profile says the user is
		// logged in; for example, uid=0&session_id=abc.
		StringBuffer sb = new StringBuffer();
		if (profile.isLogin()) {
			sb.append("uid=0&");
		}
		sb.append("session_id="
				+ ProfileConstant.getInstance(activity).getSessionid());
		HTTPREQ.PROFILE_BASE_INFO.execute(sb.toString(), null, handler);
	}

	private void addAllMenu(INDEX_NAV_MENU[] menus) {
		for (INDEX_NAV_MENU menu : menus) {
			mTableLayout.addView(this.create(menu));
		}
	}

	/**
	 * Clears every row before requesting again, because the callbacks only append rows.
	 */
	public void refresh() {
		mTableLayout.removeAllViews();
		init();
	}

	/**
	 * Relabels the city row as "label(city)", so label A and city B show A(B). The row must
	 * already be in the layout.
	 */
	public void refreshSwitchMenuCurrentCityName() {
		TextView switchCity = (TextView) activity.findViewById(
				R.id.index_nav_switchcity).findViewById(
				R.id.index_tablerow_middle_textview);
		String cityDesc = String.format("%s(%s)",
				activity.getString(R.string.index_nav_switchcity),
				ProfileConstant.getInstance(activity).getCityName());
		switchCity.setText(cityDesc);
	}

	public TableRow create(INDEX_NAV_MENU menu) {
		TableRow row = null;
		ProfileConstant profile = ProfileConstant.getInstance(activity);
		// Enum names containing SECTION become header rows, with no icon, no tag and no click
		// listener.
		if (menu.name().indexOf("SECTION") > -1) {
			row = (TableRow) mInflater
					.inflate(R.layout.index_nav_section_tablerow, null);
			row.setId(menu.row_id);
			TextView sec_text = (TextView) row
					.findViewById(R.id.index_tablerow_section_textview);
			sec_text.setText(menu.mid_text_resid);
		} else {
			// The profile row needs currentUserbase to be set. Without an image URL it shows the
			// default avatar forced to avatarSize; otherwise it loads the size variant of the URL
			// scaled to avatarSize.
			if (menu == INDEX_NAV_MENU.PROFILE) {
				row = (TableRow) mInflater
						.inflate(R.layout.index_nav_profile_tablerow, null);
				row.setId(menu.row_id);
				CornerImageView left_img = (CornerImageView) row
						.findViewById(R.id.index_tablerow_imageview);
				TextView mid_text = (TextView) row
						.findViewById(R.id.index_tablerow_middle_textview);
				String userimg = IndexMainContent.currentUserbase
						.getUser_image();
				if (TextUtils.isEmpty(userimg)) {
					left_img.getLayoutParams().width = avatarSize;
					left_img.getLayoutParams().height = avatarSize;
					left_img.setImageResource(R.drawable.default_avatar);
				} else {
					String userImgUrl = IMAGESIZE.INDEX_NAV_HEADER
							.getSpecialSize(userimg);
					LoaderConstant.getInstance(activity).load(userImgUrl,
							left_img, avatarSize);
				}
				mid_text.setText(IndexMainContent.currentUserbase.getName());
			} else {
				row = (TableRow) mInflater
						.inflate(R.layout.index_nav_tablerow, null);
				row.setId(menu.row_id);
				ImageView left_img = (ImageView) row
						.findViewById(R.id.index_tablerow_imageview);
				TextView mid_text = (TextView) row
						.findViewById(R.id.index_tablerow_middle_textview);
				left_img.setImageResource(menu.image_resid);
				mid_text.setText(menu.mid_text_resid);
			}
			row.setOnClickListener(this);
			row.setTag(menu);
		}
		TextView right_text = (TextView) row
				.findViewById(R.id.index_tablerow_right_textview);
		// Only MSG_BOX uses the right-hand badge, showing the last message-feed count when it is
		// above zero. At zero the badge keeps the visibility set in the layout.
		switch (menu) {
			case MSG_BOX : {
				int lastmfc = profile.getLastMsgfeedCount();
				if (lastmfc > 0) {
					right_text.setVisibility(View.VISIBLE);
					right_text.setText(String.valueOf(lastmfc));
				}
				break;
			}
		}
		return row;
	}

	/**
	 * resId is a row id. The row exists only after the profile request has filled the menu; before
	 * that, findViewById returns null.
	 */
	public void performClick(int resId) {
		mTableLayout.findViewById(resId).performClick();
	}

	/**
	 * The analytics event is the enum name prefixed with IndexActivity_, for example
	 * IndexActivity_FAV_FOOD. Only tagged rows get this listener, so the cast always yields a menu
	 * value.
	 */
	@Override
	public void onClick(View v) {
		INDEX_NAV_MENU menu = (INDEX_NAV_MENU) v.getTag();
		MobclickAgent.onEvent(activity, "IndexActivity_" + menu.name());
		TextView badgeText = (TextView) v
				.findViewById(R.id.index_tablerow_right_textview);
		switch (menu) {
			case MSG_BOX : {
				// The badge is hidden as the message section opens.
				badgeText.setVisibility(View.GONE);
				mIndexMainContent.switchProfileMessage();
				break;
			}
			case INDEX_DEFAULT : {
				mIndexMainContent.switchHome();
				break;
			}
			case LOGIN_REGISTER : {
				mIndexMainContent.switchLogin();
				break;
			}
			case PROFILE : {
				mIndexMainContent.switchProfile();
				break;
			}
			case FOOD_PRINT : {
				mIndexMainContent.switchFoodPrint();
				break;
			}
			case FAV_FOOD : {
				mIndexMainContent.switchFavFood();
				break;
			}
			case FAV_PLACE : {
				mIndexMainContent.switchFavPlace();
				break;
			}
			case FRIENDS_FEED : {
				mIndexMainContent.switchFriendsFeed();
				break;
			}
			case EXIT : {
				loginOutListener.onLoginOut();
				break;
			}
			case SWITCH_CITY : {
				mIndexMainContent.swichCity();
				break;
			}
			case SETTING : {
				mIndexMainContent.switchProfileSetting();
				break;
			}
			case FEED_BACK : {
				mIndexMainContent.switchFeedBack();
				break;
			}
			case SHARE_APP : {
				mIndexMainContent.switchShareApp();
				break;
			}
			case MORE_TOOL : {
				mIndexMainContent.switchMoreTools();
				break;
			}
		}
	}

}
