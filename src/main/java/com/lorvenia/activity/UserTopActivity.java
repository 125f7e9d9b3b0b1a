/*
 * Shows three ranking tables of users: the signed-in user's own row, a list for the profile's city
 * and a nationwide list, all filled from one HTTP request that init() starts from onCreate. On
 * success the JSON result is parsed with Gson into UserBase objects. getTableRow inflates one row
 * per user, and showLayout either adds the rows to a table or removes an empty table together with
 * its title. mainLayout becomes visible only after all sections are built, and the loading dialog
 * is dismissed in onMSXFinish. Tapping a row opens ProfileInfoActivity for the user id stored as
 * that row's tag.
 */
package com.lorvenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.enums.TEXT_DRAW_DIRECT;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.UserBase;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class UserTopActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout mainLayout;
	private TableLayout meLayout, localLayout, allLayout;
	private TextView meTitle, localTitle, allTitle;
	private ForegroundColorSpan colorSpan;
	public static final String INTENT_EXTRA_TITLE = "title";

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(UserTopActivity.this,
				ProfileInfoActivity.class);
		String data = String.format("lorvenia://ProfileInfo?uid=%s",
				v.getTag());
		intent.setData(Uri.parse(data));
		startActivityForResult(intent, R.integer.result_go_index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_top);

		HeaderBar header = new HeaderBar(this);
		header.setCommonLeftOnly();
		String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
		header.setTitle(title, true);

		// This one red span instance is shared by every highlighted number on the screen, both in
		// the own-rank row and in each list row built by getTableRow.
		colorSpan = new ForegroundColorSpan(Color.RED);
		mainLayout = (LinearLayout) findViewById(R.id.user_top_main_layout);
		meLayout = (TableLayout) findViewById(R.id.user_top_me_layout);
		localLayout = (TableLayout) findViewById(R.id.user_top_local_layout);
		allLayout = (TableLayout) findViewById(R.id.user_top_all_layout);
		meTitle = (TextView) findViewById(R.id.user_top_me_title);
		localTitle = (TextView) findViewById(R.id.user_top_local_title);
		// The local section title is formatted with the stored profile's city name, the same city
		// whose id is sent with the request in init.
		localTitle.setText(String.format(getString(R.string.user_top_local),
				ProfileConstant.getInstance(this).getCityName()));
		allTitle = (TextView) findViewById(R.id.user_top_all_title);
		// init must run after the lookups above, because its callbacks add rows to these views and
		// remove them from mainLayout.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mainLayout != null) {
			// Detaches every section and row from the root layout when the activity goes away.
			mainLayout.removeAllViews();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The loading dialog shown in init and dismissed in onMSXFinish is built here; any other
		// id is left to the base class.
		case R.id.index_loading_dialog:
			dialog = UIUtil.showCommonLoadingDialog(this, "");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void init() {
		// The loading dialog stays up until the request finishes, whether it succeeded or not.
		UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
				UserTopActivity.this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				JSONObject topUserObj = response.optJSONObject("result");
				String cur_user_rank = topUserObj.optString("user_rank");

				// 个人
				UserBase curUser = null;
				Gson gson = new Gson();
				curUser = gson.fromJson(cur_user_rank, UserBase.class);
				// An id above zero marks a usable own entry; its rank cell keeps text in a smaller
				// 14sp size and another colour instead of the medal images that list rows get.
				if (curUser.getUser_id() > 0) {
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					TableRow tableRow = getTableRow(curUser, ssb);
					TextView rankTextView = (TextView) tableRow
							.findViewById(R.id.user_top_item_rank);
					rankTextView.setTextColor(getResources().getColor(
							R.color.recdish_simple_color));
					rankTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							14.0f);

					// 排名文字
					String rankStr;
					// A rank of zero or less falls back to the fixed text 5000+ after the same
					// label.
					if (curUser.getUser_rank() > 0) {
						rankStr = String.format("全国排名\n%s",
								curUser.getUser_rank());
					} else {
						rankStr = String.format("全国排名\n%s", "5000+");
					}

					// 排名文字Span
					ssb.clear();
					ssb.clearSpans();
					ssb.append(rankStr);
					// The label takes offsets 0 to 3, so both spans start at the newline at offset
					// 4 and run to the end; for rank 37 the text has length 7 and offsets 4 to 7
					// become red and 1.35 times larger.
					ssb.setSpan(colorSpan, 4, rankStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.35f);
					ssb.setSpan(sizeSpan, 4, rankStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					rankTextView.setText(ssb);
					meLayout.addView(tableRow);
				} else {
					// 如果获取不到自己的排名，则将排名部分都从布局中摘除
					mainLayout.removeView(meTitle);
					mainLayout.removeView(meLayout);
				}
				String top_user_by_city = topUserObj.optString("top_user_by_city");
				String top_user_all = topUserObj.optString("top_user_all");

				// 本地
				List<UserBase> localTopList = null;
				List<UserBase> allTopList = null;
				// The TypeToken keeps the generic List<UserBase> type, so Gson builds UserBase
				// elements rather than generic maps.
				Type type = new TypeToken<List<UserBase>>() {
				}.getType();

				// 本地
				localTopList = gson.fromJson(top_user_by_city, type);
				// 全国
				allTopList = gson.fromJson(top_user_all, type);

				// A missing or empty list removes that section instead of leaving an empty table
				// on screen.
				showLayout(localTopList, localLayout);
				showLayout(allTopList, allLayout);
				mainLayout.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				// Failure and error both end through cancelAvtivity; closing the loading dialog is
				// left to onMSXFinish.
				cancelAvtivity();
			}

			@Override
			protected void onMSXError() {
				cancelAvtivity();
			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(UserTopActivity.this,
						R.id.index_loading_dialog);
			}
		};
		ProfileConstant profile = ProfileConstant.getInstance(UserTopActivity.this);
		// The query carries the session and the city id, so the local list matches the city named
		// in the local title.
		String append = String.format("session_id=%s&city_id=%s",
				profile.getSessionid(), profile.getCityId());
		HTTPREQ.USER_TOP_LIST.execute(append, null, handler);
	}

	private void showLayout(List<UserBase> userList, TableLayout tableLayout) {
		// For an empty list the table and its title are removed; the title is chosen by matching
		// the table's id.
		if (userList == null || userList.size() == 0) {
			mainLayout.removeView(tableLayout);
			switch (tableLayout.getId()) {
			case R.id.user_top_local_layout:
				mainLayout.removeView(localTitle);
				break;
			case R.id.user_top_all_layout:
				mainLayout.removeView(allTitle);
				break;
			}
		} else {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			for (int i = 0; i < userList.size(); i++) {
				UserBase user = userList.get(i);
				TableRow tableRow = getTableRow(user, ssb);
				TextView rankTextView = (TextView) tableRow
						.findViewById(R.id.user_top_item_rank);
				ImageView rankImg = (ImageView) tableRow
						.findViewById(R.id.user_top_item_rankimg);
				// The first three rows drop the rank text and show gold, silver and copper images;
				// from the fourth row on, the 1-based position i+1 is shown, so index 3 shows 4.
				if (i == 0) {
					tableRow.removeView(rankTextView);
					rankImg.setImageResource(R.drawable.gold_android);
				} else if (i == 1) {
					tableRow.removeView(rankTextView);
					rankImg.setImageResource(R.drawable.silver_android);
				} else if (i == 2) {
					tableRow.removeView(rankTextView);
					rankImg.setImageResource(R.drawable.copper_android);
				} else {
					rankTextView.setText(String.valueOf((i + 1)));
				}
				tableLayout.addView(tableRow);
				// A divider goes between rows but not after the last one, so 5 users give 5 rows
				// and 4 lines.
				if (i < userList.size() - 1) {
					View line = getLayoutInflater().inflate(
							R.layout.horizontal_line, null);
					tableLayout.addView(line);
				}
			}
		}
	}

	private TableRow getTableRow(UserBase user, SpannableStringBuilder ssb) {
		TableRow tableRow = (TableRow) getLayoutInflater().inflate(
				R.layout.user_top_item, null);
		ImageView userImg = (ImageView) tableRow
				.findViewById(R.id.user_top_item_userimg);
		TextView username = (TextView) tableRow
				.findViewById(R.id.user_top_item_username);
		TextView foodCount = (TextView) tableRow
				.findViewById(R.id.user_top_item_food_count);
		TextView favCount = (TextView) tableRow
				.findViewById(R.id.user_top_item_fav_count);
		String userImgUrl = IMAGESIZE.USER_TOP_AVATAR.getSpecialSize(user
				.getUser_image());
		// The avatar is requested at the image view's layout width; the cast expects that view's
		// layout params in user_top_item to be FrameLayout params.
		int avatarSize = ((FrameLayout.LayoutParams) userImg.getLayoutParams()).width;
		mImageLoader.load(userImgUrl, userImg, avatarSize);
		username.setText(user.getName());
		// The level title image is drawn to the right of the user name.
		mImageLoader.loadTextDraw(UIUtil.getLevelTitleUrl(user.getLevel_id()),
				username, TEXT_DRAW_DIRECT.RIGHT);

		// 美食文字Span
		ssb.clear();
		ssb.clearSpans();
		ssb.append(String.format("共分享%s道美食", user.getPicture_count()));
		// The span skips the three-character prefix and covers only the digits, so a count of 128
		// turns offsets 3 to 6 red.
		ssb.setSpan(colorSpan, 3, String.valueOf(user.getPicture_count())
				.length() + 3, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		foodCount.setText(ssb);

		// 喜欢文字Span
		ssb.clear();
		ssb.clearSpans();
		ssb.append(String.format("共收获%s次喜欢", user.getTobeloved()));
		ssb.setSpan(colorSpan, 3, String.valueOf(user.getTobeloved()).length() + 3,
				SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		favCount.setText(ssb);
		// onClick reads this tag to build the profile URI.
		tableRow.setTag(user.getUser_id());
		tableRow.setOnClickListener(this);
		return tableRow;
	}
}
