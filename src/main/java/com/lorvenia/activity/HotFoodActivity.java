/*
 * Shows three horizontal lists of popular foods, for the week, the month and most liked, all
 * filled from one HOT_FOOD request. init sends session, city and position from the cached profile.
 * The response's result object holds three JSON arrays, which Gson turns into IndexPicture lists.
 * itemLayout binds each list to its section layout. Each section's title string also serves as the
 * tag of its "more" button, and onClick compares that tag with the titles to pick the
 * FoodListActivity type. Tapping a picture caches its food and opens the detail page.
 */
package com.lorvenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ObjectCacheConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.IndexPicture;
import com.lorvenia.ui.adapter.HotFoodHorizontalAdapter;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.UIUtil;
import com.lorvenia.widget.HorizontalListView;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 热门食物活动Activity类
 */
public class HotFoodActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	//用户信息缓存类
	private ProfileConstant profile;
	// 本周最佳的标题
	private String WEEK_HOT;
	// 本月最佳的标题
	private String MONTH_HOT;
	// 喜欢最多的标题
	private String LIKE_MOST;
	// 本周最佳列表
	private List<IndexPicture> weekBestList;
	// 本月最佳列表
	private List<IndexPicture> monthBestList;
	// 喜欢最多列表
	private List<IndexPicture> likeMostList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_food);
		profile = ProfileConstant.getInstance(this);
		// These localized titles are both section headings and the tags onClick matches, so
		// heading and tag must come from the same string.
		WEEK_HOT = getString(R.string.hot_food_week_best);
		MONTH_HOT = getString(R.string.hot_food_month_best);
		LIKE_MOST = getString(R.string.hot_food_like_most);
		// 设置头部栏
		HeaderBar topBar = new HeaderBar(this);
		topBar.setCommonLeftOnly();
		topBar.setTitle(R.string.index_nav_hotfood, true);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each list is null until the response arrives, hence the checks.
		if (weekBestList != null) {
			weekBestList.clear();
		}
		if (monthBestList != null) {
			monthBestList.clear();
		}
		if (likeMostList != null) {
			likeMostList.clear();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case R.id.index_loading_dialog:
			// Loading.. for Waterfall
			dialog = UIUtil.showCommonLoadingDialog(this, "");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 初始化控件
	 */
	private void init() {

		// Shown before the request; onMSXFinish dismisses it.
		UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {

			@Override
			protected void onMSXSuccess(JSONObject json) {
				// The three arrays are read as strings from result and parsed with one shared
				// List<IndexPicture> type.
				JSONObject result = json.optJSONObject("result");
				Type listType = new TypeToken<List<IndexPicture>>() {
				}.getType();

				weekBestList = new Gson().fromJson(result.optString("week_best"),
						listType);
				// Each section is bound only after its own list is parsed, in week, month,
				// most-liked order.
				itemLayout(weekBestList, WEEK_HOT, R.id.hot_food_week_best_layout);

				monthBestList = new Gson().fromJson(result.optString("month_best"),
						listType);
				itemLayout(monthBestList, MONTH_HOT,
						R.id.hot_food_month_best_layout);

				likeMostList = new Gson().fromJson(result.optString("like_most"),
						listType);
				itemLayout(likeMostList, LIKE_MOST,
						R.id.hot_food_like_most_layout);

			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(HotFoodActivity.this, R.id.index_loading_dialog);
			}
		};
		// Builds the query string by hand, e.g. session_id=s&city_id=1&lat=30.1&lng=120.2, with
		// the values as the profile returns them.
		StringBuffer sb = new StringBuffer();
		sb.append("session_id=" + profile.getSessionid());
		sb.append("&city_id=" + profile.getCityId());
		sb.append("&lat=" + profile.getLat());
		sb.append("&lng=" + profile.getLng());
		// The null second argument is passed through unchanged; the handler receives the JSON
		// response.
		HTTPREQ.HOT_FOOD.execute(sb.toString(), null, handler);

	}

	/**
	 * 控件初始化数据方法
	 */
	private void itemLayout(List<IndexPicture> list, String tag, int id) {

		// Every section uses the same child ids, so lookups are scoped to this layout to reach the
		// right title, button and list.
		LinearLayout layout = (LinearLayout) findViewById(id);
		// 标题
		TextView titile = (TextView) layout.findViewById(R.id.hot_food_item_title);
		titile.setText(tag);
		// Picks the title icon by section layout id; all three cases set the same icon.
		switch (id) {
		case R.id.hot_food_week_best_layout:
			titile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tb_liked, 0,
					0, 0);
			break;
		case R.id.hot_food_month_best_layout:
			titile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tb_liked, 0,
					0, 0);
		case R.id.hot_food_like_most_layout:
			titile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tb_liked, 0,
					0, 0);
			break;
		default:
			break;
		}
		// 设置“全部”按钮
		TextView more = (TextView) layout.findViewById(R.id.hot_food_item_more);
		// The title stored here is what onClick compares to decide which list type to open.
		more.setTag(tag);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);
		// 设置listview
		HorizontalListView hlist = (HorizontalListView) layout
				.findViewById(R.id.hot_food_item_hlistview);
		// The adapter shares the activity's mImageLoader.
		HotFoodHorizontalAdapter hlistAdapter = new HotFoodHorizontalAdapter(
				list, this, mImageLoader);
		hlist.setAdapter(hlistAdapter);
		hlist.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		// 查看更多热门食物的列表界面
		case R.id.hot_food_item_more:
			String uri = null;
			intent = new Intent(this, FoodListActivity.class);
			if(view.getTag().equals(WEEK_HOT)){
				 // 本周热门食物
				uri = String.format(FoodListActivity.INTENT_URI,
						FoodListActivity.TYPE_WEEK_HOT);

				intent.putExtra(FoodListActivity.INTENT_EXTRA_TITLE, WEEK_HOT);
			}
			if(view.getTag().equals(MONTH_HOT)){
				 // 本月热门食物
				uri = String.format(FoodListActivity.INTENT_URI,
						FoodListActivity.TYPE_ALL_HOT);
				intent.putExtra(FoodListActivity.INTENT_EXTRA_TITLE, MONTH_HOT);
			}
			if(view.getTag().equals(LIKE_MOST)){
				 // 喜欢最多的食物榜
				uri= String.format(FoodListActivity.INTENT_URI,
								FoodListActivity.TYPE_LIKE_MOST);
				intent.putExtra(FoodListActivity.INTENT_EXTRA_TITLE, LIKE_MOST);
			}
			// FoodListActivity reads its list type from this URI's type parameter.
			intent.setData(Uri.parse(uri));
			startActivityForResult(intent, R.integer.result_go_index);
		default:
			break;
		}
	}

	/**
	 * 点击图片效果事件
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Intent intent = new Intent(this, FoodDetailActivity.class);
		// The item comes from the adapter of the list that was tapped, so one listener serves all
		// three sections.
		IndexPicture pictuer = (IndexPicture) adapter.getAdapter().getItem(position);
		// 放入缓存
		ObjectCacheConstant cache = ObjectCacheConstant.getInstance();
		cache.putFoodCacheByTweetId(pictuer.getTinyFood(),
				pictuer.getTweet_id());
		intent.setData(Uri.parse(String.format(
				"lorvenia://PictureDetail?tweet_id=%s", pictuer.getTweet_id())));
		startActivityForResult(intent, R.integer.result_go_index);
	}
}
