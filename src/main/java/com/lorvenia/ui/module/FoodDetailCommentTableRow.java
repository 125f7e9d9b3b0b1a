/*
 * Builds the comment section of a food detail screen as a grouped list of table rows. gen turns
 * each Comment into a row with getRow and puts a divider after every comment row. It always ends
 * with an add-comment row, choosing top, middle, bottom or unique backgrounds so the group reads
 * as one block. Click handling is delegated to the FoodDetailActivity: views carry a user id, a
 * Comment or a sound URL in their tag for its listener to read.
 */
package com.lorvenia.ui.module;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.enums.TEXT_DRAW_DIRECT;
import com.lorvenia.pojo.Comment;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.util.List;

public class FoodDetailCommentTableRow{

	protected FoodDetailActivity activity = null;
	protected TableLayout layout = null;
	protected List<Comment> list = null;

	public FoodDetailCommentTableRow(FoodDetailActivity activity,
			TableLayout layout, List<Comment> list) {
		this.activity = activity;
		this.layout = layout;
		this.list = list;
	}

	public void gen() {
		// With no comments, the add-comment row is the group's only member, so it takes the unique
		// background that rounds both ends.
		if (list.size() == 0) {
			TableRow row = getAddCommentRow();
			row.setBackgroundResource(R.drawable.group_row_unique);
			layout.addView(row);
		} else {
			for (int i=0; i<list.size(); i++) {
				TableRow _row = getRow(list.get(i));
				// The first comment gets the top background and the others the middle one. The
				// add-comment row appended after the loop always closes the group, so no comment
				// row needs the bottom background. For example, three comments give top, middle
				// and middle, followed by the bottom add row.
				if (i == 0) {
					_row.setBackgroundResource(R.drawable.group_row_top);
					layout.addView(_row);
					layout.addView(getLine());
				}else {
					_row.setBackgroundResource(R.drawable.group_row);
					layout.addView(_row);
					layout.addView(getLine());
				}
			}
			TableRow row = getAddCommentRow();
			row.setBackgroundResource(R.drawable.group_row_bottom);
			layout.addView(row);
		}
	}

	protected View getLine() {
		return activity.getLayoutInflater().inflate(
				R.layout.horizontal_line, null);
	}

	protected TableRow getRow(Comment comment) {
		LayoutInflater mInflater = activity.getLayoutInflater();
		TableRow row = (TableRow) mInflater.inflate(
				R.layout.food_detail_comments_item_new, null);

		ImageView profileImg = (ImageView) row
				.findViewById(R.id.food_detail_comment_img_url);
		if (TextUtils.isEmpty(comment.getAvatar())) {
			profileImg.setImageResource(R.drawable.default_avatar);
		} else {
			String userImgUrl = IMAGESIZE.FOODDETAIL_COMMENT_USER_PIC
					.getSpecialSize(comment.getAvatar());
			LoaderConstant.getInstance(activity).load(userImgUrl, profileImg,
					profileImg.getLayoutParams().width);
		}

		TextView user = (TextView) row.findViewById(R.id.food_detail_comment_username);
		user.setText(comment.getUser_name());
		LoaderConstant.getInstance(activity).loadTextDraw(
				UIUtil.getLevelTitleUrl(comment.getLevel_id()), user,
				TEXT_DRAW_DIRECT.RIGHT);

		TextView commentDesc = (TextView) row
				.findViewById(R.id.food_detail_comment_desc);

		TextView replidUser = (TextView) row
				.findViewById(R.id.food_detail_comment_replied_user);

		LinearLayout midLayout = (LinearLayout) row.findViewById(R.id.food_detail_comment_midlayout);

		// A voice comment replaces the text view: the text view is removed, and a 57 by 25 dp play
		// control with a 2 dp top margin is inserted at child index 1 of the middle layout.
		if(!TextUtils.isEmpty(comment.getSound_comment_url())){
			midLayout.removeView(commentDesc);
			LayoutParams layouParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layouParams.topMargin = DimensionUtil.dipTopx(2, activity);
			layouParams.width = DimensionUtil.dipTopx(57, activity);
			layouParams.height = DimensionUtil.dipTopx(25, activity);
			midLayout.addView(getPlaySoundView(comment,mInflater),1,layouParams);
		}else{
			// Text comments pass through CommonUtil.replaceReply before display.
			String commentdesc = CommonUtil.replaceReply(comment.getComment());
			commentDesc.setText(commentdesc);
		}

		// Without a reply target, the label is removed outright rather than hidden; otherwise it
		// shows the name after a fixed reply prefix.
		if (TextUtils.isEmpty(comment.getReply_user_name())) {
			midLayout.removeView(replidUser);
		} else {
			replidUser.setText(String.format("回复 %s",
					comment.getReply_user_name()));
		}

		View replyComment = row
				.findViewById(R.id.food_detail_comment_reply);
		// Profile and reply clicks are wired only for other users' comments. On the user's own
		// comment, the reply control is made INVISIBLE, keeping its space, and no listeners are
		// attached.
		if (!ProfileConstant.getInstance(activity).isUself(
				comment.getUser_id())) {
			user.setTag(comment.getUser_id());
			user.setOnClickListener(activity);
			profileImg.setTag(comment.getUser_id());
			profileImg.setOnClickListener(activity);
			replyComment.setTag(comment);
			replyComment.setOnClickListener(activity);
		} else {
			replyComment.setVisibility(View.INVISIBLE);
		}
		
		return row;
	}
	
	private TableRow getAddCommentRow(){
		LayoutInflater mInflater = activity.getLayoutInflater();
		TableRow row = (TableRow) mInflater.inflate(
				R.layout.food_detail_add_comment_new, null);
		// The whole row is clickable and reports to the activity's listener.
		row.setOnClickListener(activity);
		return row;
	}
	
	private FrameLayout getPlaySoundView(Comment comment,LayoutInflater mInflater){
		FrameLayout layout = (FrameLayout) mInflater.inflate(
				R.layout.sound_comment, null);
		TextView playSoundView = (TextView) layout.findViewById(R.id.sound_comment_view);
		playSoundView.setText(String.format("%s\"", comment.getSound_comment_time()));
		// The tag carries the sound URL, so the activity's click handler knows which recording to
		// play. The label shows the duration followed by a double-quote mark.
		layout.setTag(comment.getSound_comment_url());
		layout.setClickable(true);
		layout.setOnClickListener(activity);
		return layout;
	}
}
