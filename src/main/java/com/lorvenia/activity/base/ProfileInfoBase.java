/*
 * Fills a user's profile screen from one UserBase and turns taps on it into screen launches. The
 * constructor keeps the activity and user. initBaseInfo binds the avatar, the name with its level
 * badge, the "loved" line and the follow button, then calls refreshCount and registers this object
 * as click listener on the three status entries. genLastFoodPrints builds the table of recent
 * posts, with this object as click listener on each row. onClick switches on the view id and reads
 * the same userbase field to build each launch.
 */
package com.lorvenia.activity.base;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvenia.activity.FollowFansActivity;
import com.lorvenia.activity.FoodAllScreenActivity;
import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.ProfileFoodPrintActivity;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.enums.TEXT_DRAW_DIRECT;
import com.lorvenia.pojo.FoodDetailData;
import com.lorvenia.pojo.UserBase;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.util.List;

public class ProfileInfoBase implements View.OnClickListener {
	private BaseActivity mActivity;

	/**
	 * Its isUself check decides whether the avatar click is wired and whether the follow button is
	 * shown or hidden.
	 */
	private ProfileConstant profile;

	private UserBase userbase;

	/**
	 * Click listener for the follow button; it is built once here with the activity and null.
	 */
	private FollowUserBase followUserBase;

	/**
	 * Drops the user and the follow helper; mActivity and profile are kept.
	 */
	public void destory() {
		followUserBase = null;
		userbase = null;
	}

	@Override
	public void onClick(View v) {
		// One listener serves the food-print rows, the trailing row, the avatar and the status
		// entries, so the view id picks the action.
		switch (v.getId()) {
		// 点击了食事录项中的某一条
		case R.id.profile_info_foodprint_tablerow:
			Intent intent = new Intent(mActivity, FoodDetailActivity.class);
			// genLastFoodPrints stores each row's FoodDetailData as the row's tag.
			FoodDetailData pic = (FoodDetailData) v.getTag();
			ObjectCacheConstant cache = ObjectCacheConstant.getInstance();
			// The food goes into the shared cache under its tweet id, the same id that the URI
			// below carries.
			cache.putFoodCacheByTweetId(pic.getTinyFood(), pic.getTweet_id());
			intent.setData(Uri.parse(String.format("lorvenia://PictureDetail?tweet_id=%s",
					pic.getTweet_id())));
			mActivity.startActivityForResult(intent, R.integer.result_go_index);
			break;
		// 点击了食事录项中的更多
		case R.id.profile_info_foodprint_item_more_layout:
		// The trailing row and the food-print status entry open the same list; nothing happens
		// while userbase is null.
		case R.id.profile_info_status_foodprint:
			if (userbase != null) {
				intent = new Intent(mActivity, ProfileFoodPrintActivity.class);
				intent.putExtra("user", userbase);
				mActivity.startActivityForResult(intent, R.integer.result_go_index);
			}
			break;
		// 点击了用户头像
		case R.id.profile_info_userimg:
			intent = new Intent(mActivity, FoodAllScreenActivity.class);
			// Asks for the full-screen size of the avatar URL.
			String imageUrl = IMAGESIZE.AVATAR_ALL_SCREEN.getSpecialSize(userbase.getUser_image());
			intent.setData(Uri.parse(String.format("lorvenia://FoodAllScreen?image_url=%s", imageUrl)));
			mActivity.startActivity(intent);
			CommonUtil.switchActivityByAnim(mActivity, R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.profile_info_status_follow:
		case R.id.profile_info_status_fans:
			intent = new Intent(mActivity, FollowFansActivity.class);
			String data = "";
			switch (v.getId()) {
			case R.id.profile_info_status_follow:// 点击了关注的人
				data = String.format("lorvenia://FollowFans?type=%s&uid=%s", "following",
						userbase.getUser_id());
				intent.putExtra("header_title",
						String.format(mActivity.getString(R.string.following_header_title),
								userbase.getName()));
				break;
			case R.id.profile_info_status_fans:// 点击了粉丝
				data = String.format("lorvenia://FollowFans?type=%s&uid=%s", "fans",
						userbase.getUser_id());
				intent.putExtra("header_title",
						String.format(mActivity.getString(R.string.fans_header_title),
								userbase.getName()));
				break;
			default:
				break;
			}
			intent.setData(Uri.parse(data));
			mActivity.startActivityForResult(intent, R.integer.result_go_index);
			break;
		default:
			break;
		}
	}

	public ProfileInfoBase(BaseActivity activity, UserBase userBase) {
		// The profile helper is fetched before the fields are set, and the follow helper is built
		// once for each instance.
		profile = ProfileConstant.getInstance(activity);
		mActivity = activity;
		userbase = userBase;
		followUserBase = new FollowUserBase(mActivity, null);
	}

	/**
	 * Needs the activity's content to already hold every id looked up here.
	 */
	public void initBaseInfo() {
		ImageView userImage = (ImageView) mActivity.findViewById(R.id.profile_info_userimg);
		// A null or empty image URL shows the default avatar and loads nothing.
		if (TextUtils.isEmpty(userbase.getUser_image())) {
			userImage.setImageResource(R.drawable.default_avatar);
		} else {
			String userImgUrl = IMAGESIZE.PROFILE_INFO_USER_PIC.getSpecialSize(userbase.getUser_image());
			// The avatar's width from its LinearLayout params is passed as the load size.
			int avatarSize = ((LinearLayout.LayoutParams) userImage.getLayoutParams()).width;
			LoaderConstant.getInstance(mActivity).load(userImgUrl, userImage, avatarSize);
		}
		// On one's own profile the avatar is not made clickable.
		if (!profile.isUself(userbase.getUser_id())) {
			// 别人看自己不需要设置头像的点击实际
			userImage.setOnClickListener(this);
		}

		TextView username = (TextView) mActivity.findViewById(R.id.profile_info_username);
		username.setText(userbase.getName());
		// 设置用户等级的显示
		LoaderConstant.getInstance(mActivity).loadTextDraw(UIUtil.getLevelTitleUrl(userbase.getLevel_id()), username,
				TEXT_DRAW_DIRECT.RIGHT);

		TextView favdesc = (TextView) mActivity.findViewById(R.id.profile_info_favdesc);
		favdesc.setText(String.format(mActivity.getString(R.string.profile_info_favdesc), userbase.getTobeloved()));

		CheckedTextView followstatus = (CheckedTextView) mActivity.findViewById(R.id.profile_info_follow);
		// For another user the button is checked and relabelled only when is_followed is above 0;
		// otherwise the layout's default state stays. The tag hands the user id to the follow
		// helper as a Long.
		if (!profile.isUself(userbase.getUser_id())) {
			if (userbase.getIs_followed() > 0) {
				followstatus.setChecked(true);
				followstatus.setText(R.string.profile_info_followed);
			}
			followstatus.setTag(Long.valueOf(userbase.getUser_id()));
			followstatus.setOnClickListener(followUserBase);
		} else {
			// One's own profile has no follow button.
			followstatus.setVisibility(View.GONE);
		}

		refreshCount();

		mActivity.findViewById(R.id.profile_info_status_foodprint).setOnClickListener(this);
		mActivity.findViewById(R.id.profile_info_status_follow).setOnClickListener(this);
		mActivity.findViewById(R.id.profile_info_status_fans).setOnClickListener(this);
	}

	/**
	 * May be called again after the user's counts change. The whole update is skipped when the
	 * food-print count view is absent; the other two views are then expected to be present.
	 */
	public void refreshCount() {
		TextView foodprintcount = (TextView) mActivity.findViewById(R.id.profile_info_foodprint_count);
		if (foodprintcount != null) {
			foodprintcount.setText(String.valueOf(userbase.getPicture_count()));

			TextView followcount = (TextView) mActivity.findViewById(R.id.profile_info_follow_count);
			followcount.setText(String.valueOf(userbase.getUser_follow_count()));

			TextView fanscount = (TextView) mActivity.findViewById(R.id.profile_info_fans_count);
			fanscount.setText(String.valueOf(userbase.getUser_fans_count()));
		}
	}

	/**
	 * Rows are appended without first clearing the table.
	 */
	public void genLastFoodPrints() {
		List<FoodDetailData> list = userbase.getLast_picture_list();
		TableLayout layout = (TableLayout) mActivity.findViewById(R.id.profile_info_foodprint_list);

		// Each post adds a row and a divider, and one trailing row follows, so a list of 3 gives 7
		// children.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				FoodDetailData pic = list.get(i);
				TableRow row = (TableRow) mActivity.getLayoutInflater().inflate(R.layout.profile_info_foodprint_item,
						null);
				row.setTag(pic);// 设置数据到row，用于做为一个tag

				ImageView foodimg = (ImageView) row.findViewById(R.id.profile_info_foodprint_item_foodimg);
				String foodimgUrl = IMAGESIZE.PROFILE_INFO_FOOD_PIC.getSpecialSize(pic.getPicture_url());
				// The image width from its TableRow params is passed as the load size.
				int imgSize = ((TableRow.LayoutParams) foodimg.getLayoutParams()).width;
				LoaderConstant.getInstance(mActivity).load(foodimgUrl, foodimg, imgSize);

				TextView foodname = (TextView) row.findViewById(R.id.profile_info_foodprint_item_foodname);
				foodname.setText(pic.getFood_name());

				TextView placename = (TextView) row.findViewById(R.id.profile_info_foodprint_item_placename);
				placename.setText("@" + pic.getPlace_name());

				TextView publishtime = (TextView) row.findViewById(R.id.profile_info_foodprint_item_publishtime);
				publishtime.setText(pic.getPublish_time());

				TextView favdesc = (TextView) row.findViewById(R.id.profile_info_foodprint_item_favdesc);
				favdesc.setText(String.format(mActivity.getString(R.string.profile_info_foodprint_item_favdesc),
						pic.getWant_it_total()));

				row.setOnClickListener(this);

				// Only the first row gets the top background; the others keep the layout's own.
				if (i == 0) {// 如果是第一项设置为top背景
					row.setBackgroundResource(R.drawable.group_row_top);
				}
				layout.addView(row);

				View line = mActivity.getLayoutInflater().inflate(R.layout.horizontal_line, null);
				layout.addView(line);
			}

			TableRow morerow = (TableRow) mActivity.getLayoutInflater().inflate(R.layout.profile_info_foodprint_item_more,
					null);
			morerow.setOnClickListener(this);
			layout.addView(morerow);
		} else {// 没有数据
			TableRow row = (TableRow) mActivity.getLayoutInflater()
					.inflate(R.layout.profile_info_foodprint_item_nores, null);
			layout.addView(row);
		}
		// The table is made visible only once it is filled.
		layout.setVisibility(View.VISIBLE);
	}
}
