/*
 * Shows one food waterfall list, chosen by the type query parameter of the launching URI, with a
 * header title taken from an intent extra. For most types onCreate assigns view ids and builds the
 * IndexWaterfall at once. The nearby type first starts location listening and builds the waterfall
 * only in onLocationChanged. Location listening is tied to the lifecycle: onPause stops it, and
 * onResume restarts it while no waterfall exists yet. Item clicks put the food into the shared
 * object cache and open the detail page by tweet id.
 */
package com.lorvenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ObjectCacheConstant;
import com.lorvenia.activity.base.index.IndexWaterfall;
import com.lorvenia.enums.WATER_FALL;
import com.lorvenia.location.BaiduLocationProxy;
import com.lorvenia.location.MSXLocationListener;
import com.lorvenia.pojo.IndexPicture;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.UIUtil;
import com.lorvenia.widget.FlowView;
import com.welvotro.R;

/**
 * FoodListActivity -- 显示食物列表界面
 */
public class FoodListActivity extends BaseActivity implements
		FlowView.WaterFallItemOnClickListener, MSXLocationListener {

	/**
	 * Root of the shared layout; initWaterfall looks up its child views by tag.
	 */
	private ViewGroup waterfallParent;
	// 处理瀑布流的Class
	private IndexWaterfall mWaterFall;
	// 周杂志ID
	private int foodzineId;
	// 定位类
	private BaiduLocationProxy bdLocProxy;

	public static final String INTENT_EXTRA_TITLE = "title";
	public static final String INTENT_EXTRA_FOODZINE_ID = "foodzine_id";
	public static final String INTENT_EXTRA_SEARCH_KEY = "search_key";

	private static final String INTENT_TYPE = "type";
	public static final String INTENT_URI = "lorvenia://FoodList?"
			+ INTENT_TYPE + "=%s";
	public static final String TYPE_NEARBY = "nearby";
	public static final String TYPE_WEEK_HOT = "week_hot";
	public static final String TYPE_ALL_HOT = "all_hot";
	public static final String TYPE_LIKE_MOST = "like_most";
	public static final String TYPE_SEARCH_FOOD = "search";
	public static final String TYPE_WEEK_MAGZINE = "week_magzine";

	/**
	 * Holds the magazine id from the intent for the week_magzine type; it stays 0 for every other
	 * type.
	 */
	public int getFoodzineId() {
		return foodzineId;
	}

	/**
	 * The layout's scroll and container views are found by tag, not id, and receive the id pair
	 * passed in, so each list type gives the same layout its own pair of ids. The loading dialog
	 * is shown in the same step.
	 */
	private void initWaterfall(int parentViewId, int containerViewId) {
		View child = waterfallParent.findViewWithTag("scroll");
		child.setId(parentViewId);
		child = waterfallParent.findViewWithTag("container");
		child.setId(containerViewId);
		UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waterfall_food_list);
		HeaderBar topBar = new HeaderBar(this);
		topBar.setCommonLeftOnly();
		Uri uri = getIntent().getData();
		if (uri != null) {
			waterfallParent = (ViewGroup) this
					.findViewById(R.id.waterfall_food_list_layout);
			// An unknown or missing type reaches the final else and closes the page.
			String type = uri.getQueryParameter(INTENT_TYPE);
			if (TYPE_NEARBY.equals(type)) {
				// 附近的食物（集成了百度定位）
				topBar.setTitle(R.string.index_nav_nearbyfood, true);
				// Only this branch creates the proxy; enableMyLocation and disableMyLocation do
				// nothing while it is null, so the other types never start location listening.
				bdLocProxy = new BaiduLocationProxy(this);
				enableMyLocation();
			} else if (TYPE_WEEK_HOT.equals(type)) {
				// 本周热门食物
				String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
				topBar.setTitle(title, true);
				initWaterfall(R.id.waterfall_hotfood_scroll,
						R.id.waterfall_hotfood_container);
				mWaterFall = new IndexWaterfall(this, WATER_FALL.WEEK_BEST_FOOD,
						this);
			} else if (TYPE_ALL_HOT.equals(type)) {
				// 本月热门食物
				String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
				topBar.setTitle(title, true);
				initWaterfall(R.id.waterfall_hotfood_scroll,
						R.id.waterfall_hotfood_container);
				mWaterFall = new IndexWaterfall(this, WATER_FALL.MONTH_BEST_FOOD,
						this);
			} else if (TYPE_WEEK_MAGZINE.equals(type)) {
				// 周杂志的食物
				String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
				topBar.setTitle(title, true);
				foodzineId = getIntent().getIntExtra(INTENT_EXTRA_FOODZINE_ID,
						0);
				// 0 is the default of getIntExtra, so a missing magazine id closes the page
				// instead of loading an empty list.
				if (foodzineId == 0) {
					cancelAvtivity();
				} else {
					initWaterfall(R.id.waterfall_week_magzine_scroll,
							R.id.waterfall_week_magzine_container);
					mWaterFall = new IndexWaterfall(this,
							WATER_FALL.WEEK_MAGZINE, this);
				}
			} else if (TYPE_SEARCH_FOOD.equals(type)) {
				// 搜索食物
				String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
				topBar.setTitle(title, true);
				String searchKey = getIntent().getStringExtra(
						INTENT_EXTRA_SEARCH_KEY);
				initWaterfall(R.id.waterfall_search_food_scroll,
						R.id.waterfall_search_food_container);
				// Only the search type passes a fourth argument: the search key from the intent
				// extra, which may be null if the caller did not set it.
				mWaterFall = new IndexWaterfall(this, WATER_FALL.SEARCH_FOOD,
						this, searchKey);
			} else if (TYPE_LIKE_MOST.equals(type)) {
				// 喜欢最多的食物榜
				String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
				topBar.setTitle(title, true);
				initWaterfall(R.id.waterfall_like_most_scroll,
						R.id.waterfall_like_most_container);
				mWaterFall = new IndexWaterfall(this, WATER_FALL.LIKE_MOST,
						this);
			} else {
				cancelAvtivity();
			}
		} else {
			cancelAvtivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Until a fix has built the nearby list, listening starts again after a pause.
		if (mWaterFall == null) {
			enableMyLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		disableMyLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the page closed early or when no location fix arrived, so the waterfall is
		// released only if it was built.
		if (mWaterFall != null) {
			mWaterFall.destory();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// These ids match the ones passed to UIUtil.showMSXDialog, which is what produces these
		// dialogs.
		switch (id) {
		case R.id.index_loading_dialog:
			// Loading.. for Waterfall
			dialog = UIUtil.showCommonLoadingDialog(this, "");
			break;
		case R.id.position_loading_dialog:
			// Listening User Position..
			dialog = UIUtil.showCommonLoadingDialog(this,
					getString(R.string.index_user_position));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 瀑布流点击事件
	 */
	@Override
	public void onWaterFallItemClick(Object pic) {
		Intent intent = new Intent(this, FoodDetailActivity.class);
		IndexPicture pictuer = (IndexPicture) pic;
		// 放入缓存
		ObjectCacheConstant cache = ObjectCacheConstant.getInstance();
		// The food object goes into the cache under its tweet id, and only that id travels in the
		// URI to the detail page.
		cache.putFoodCacheByTweetId(pictuer.getTinyFood(),
				pictuer.getTweet_id());
		intent.setData(Uri.parse(String.format(
				"lorvenia://PictureDetail?tweet_id=%s", pictuer.getTweet_id())));
		// A resource id is used as the request code.
		this.startActivityForResult(intent, R.integer.result_go_index);
	}

	@Override
	public void enableMyLocation() {
		if (bdLocProxy != null) {
			// The position dialog stays up until disableMyLocation dismisses it.
			UIUtil.showMSXDialog(this, R.id.position_loading_dialog);
			bdLocProxy.startListening(this);
		}
	}

	@Override
	public void disableMyLocation() {
		if (bdLocProxy != null) {
			bdLocProxy.stopListening();
			UIUtil.dismissMSXDialog(this, R.id.position_loading_dialog);
		}
	}

	@Override
	public void onLocationChanged(BDLocation location) {
		// The nearby list uses its own id pair; initWaterfall also shows the list loading dialog
		// while the position dialog is still up until the pause.
		initWaterfall(R.id.waterfall_nearbyfood_scroll,
				R.id.waterfall_nearbyfood_container);
		mWaterFall = new IndexWaterfall(this, WATER_FALL.NEARBY_FOOD, this);
	}
}
