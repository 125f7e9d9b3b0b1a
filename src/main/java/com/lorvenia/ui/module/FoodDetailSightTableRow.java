/*
 * Lists place reviews on a food detail screen, reusing FoodDetailCommentTableRow's fields and
 * divider helper but overriding both gen and getRow. Each review row shows the author's avatar and
 * name with a level badge, a star rating image, either a text comment or a voice-comment play
 * control, and a food photo. No add-comment row is appended. Avatar, name, play control and photo
 * are wired to the activity's click listener without checking whether the author is the current
 * user.
 */
package com.lorvenia.ui.module;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.enums.TEXT_DRAW_DIRECT;
import com.lorvenia.pojo.Comment;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.util.List;

public class FoodDetailSightTableRow extends FoodDetailCommentTableRow {

	/**
	 * Image loader supplied by the activity, used here for every image and badge in place of
	 * LoaderConstant.getInstance.
	 */
	private LoaderConstant mImageLoader = null;

	public FoodDetailSightTableRow(FoodDetailActivity activity,
			TableLayout layout, List<Comment> list) {
		super(activity, layout, list);
		mImageLoader = activity.getmImageLoader();
	}

	public void gen() {
		for (int i = 0; i < list.size(); i++) {
			TableRow _row = getRow(list.get(i));
			// With a single review the first branch wins, so that row gets the top background, not
			// the bottom one.
			if (i == 0){
				_row.setBackgroundResource(R.drawable.group_row_top);
			} else if (i == list.size() - 1){
				_row.setBackgroundResource(R.drawable.group_row_bottom);
			}else{
				_row.setBackgroundResource(R.drawable.group_row);
			}
			layout.addView(_row);
			layout.addView(getLine());
		}
		// Each row is followed by a divider, and the final divider is removed so the group does
		// not end with a line.
		layout.removeViewAt(layout.getChildCount()-1);
	}

	protected TableRow getRow(Comment comment) {
		TableRow row;
		LayoutInflater mInflater = activity.getLayoutInflater();
		row = (TableRow) mInflater.inflate(
				R.layout.food_detail_sight_item, null);

		ImageView userImg = (ImageView) row
				.findViewById(R.id.food_detail_sight_userimg);
		if (TextUtils.isEmpty(comment.getUser_image())) {
			userImg.setImageResource(R.drawable.default_avatar);
		} else {
			String userImgUrl = IMAGESIZE.PLACE_DETAIL_COMMENT_AVATAR
					.getSpecialSize(comment.getUser_image());
			mImageLoader.load(userImgUrl, userImg, userImg.getLayoutParams().width);
		}
		userImg.setTag(comment.getUser_id());
		userImg.setOnClickListener(activity);

		TextView usernameT = (TextView) row
				.findViewById(R.id.food_detail_sight_username);
		usernameT.setText(comment.getUser_name());
		mImageLoader.loadTextDraw(
				UIUtil.getLevelTitleUrl(comment.getLevel_id()), usernameT,
				TEXT_DRAW_DIRECT.RIGHT);
		usernameT.setTag(comment.getUser_id());
		usernameT.setOnClickListener(activity);

		ImageView starImg = (ImageView) row
				.findViewById(R.id.food_detail_sight_star);
		// The star image resource is chosen by CommonUtil from the review's star value.
		int ratingBar_id= CommonUtil.getPlaceStarDrawId(comment.getStar(),activity);
		starImg.setImageResource(ratingBar_id);

		LinearLayout midLayout = (LinearLayout) row
				.findViewById(R.id.food_detail_sight_midlayout);
		TextView commentT = (TextView) row
				.findViewById(R.id.food_detail_sight_desc);

		// The row layout already holds the sound control: it is made visible and the text view
		// removed, with the sound URL kept in its tag for the activity's handler.
		if(!TextUtils.isEmpty(comment.getSound_comment_url())){
			midLayout.removeView(commentT);
			FrameLayout soundLayout = (FrameLayout) row.findViewById(R.id.sound_comment_layout);
			soundLayout.setVisibility(View.VISIBLE);
			TextView playSoundView = (TextView) soundLayout.findViewById(R.id.sound_comment_view);
			playSoundView.setText(String.format("%s\"", comment.getSound_comment_time()));
			soundLayout.setTag(comment.getSound_comment_url());
			soundLayout.setClickable(true);
			soundLayout.setOnClickListener(activity);
		}else{
			commentT.setText(comment.getComment());
		}
		ImageView foodImg = (ImageView)row.findViewById(R.id.food_detail_sight_foodimg);
		String foodImgUrl = IMAGESIZE.PLACE_DETAIL_COMMENT_FOODIMG.getSpecialSize(comment.getPicture_url());
		mImageLoader.load(foodImgUrl, foodImg, foodImg.getLayoutParams().width);
		// The whole Comment is the photo's tag, so the activity's handler receives the full review
		// on tap.
		foodImg.setTag(comment);
		foodImg.setOnClickListener(activity);
		
		return row;
	}

}
