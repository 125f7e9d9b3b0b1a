/*
 * Shows the hot region and hot cuisine tags for the profile's current city, plus an entry for this
 * week's hot shops and a header button that opens advanced search. onCreate sets up the header and
 * the two tag containers, then calls requestHotTag. Its success callback turns the "result" object
 * into HotRegion and HotFoodCategory lists, and getOneLine lays each list out in rows of up to
 * three tags. Each tag's view id tells onClick which kind of tag was pressed, and the view's tag
 * holds the data id. Region and cuisine clicks build an AdvanceSearch and open PlaceListActivity
 * in "advanced" mode.
 */
package com.lorvenia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.AdvanceSearch;
import com.lorvenia.ui.acp.SimpleSearchAcp;
import com.lorvenia.ui.adapter.RegionExpandableListViewaAdapter;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.JSONUtil;
import com.lorvenia.util.URLEncodeUtils;
import com.lorvenia.widget.view.SearchFilterPanel;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模块：简单搜索页
 */
public class SimpleSearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Maximum number of tags in one horizontal row. Both refresh methods and getOneLine use it to
	 * size their slices.
	 */
	private static final int count_per_line = 3;
	private HeaderBar header;
	/**
	 * Popup that onKeyDown checks, so that Back closes it before leaving the page.
	 */
	private SimpleSearchAcp acp;
	/**
	 * Container that receives one row view per slice of hot regions, filled by getOneLine.
	 */
	private LinearLayout mHotRegionLayout;
	private LinearLayout mFoodCateLayout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_right_btn: // 点击进入高级搜索
			MobclickAgent.onEvent(this, "ZERG_advanced_search");
			Intent intent = new Intent(this, AdvancedSearchActivity.class);
			startActivityForResult(intent, R.integer.result_go_index);
			break;
		case R.id.simple_search_region_tag: { // 点击区域热门搜索词
			AdvanceSearch advanceSearch = new AdvanceSearch();
			// Reads back the Integer that getTagAtLine stored with setTag, going through its
			// string form. For example, tag 12 becomes "12" and then 12.
			int areaId = Integer.parseInt(String.valueOf(v.getTag()));
			String areaName = String.valueOf(((TextView) v).getText());
			RegionExpandableListViewaAdapter.RegionItem item = new RegionExpandableListViewaAdapter.RegionItem(areaId,
					areaName);
			advanceSearch.setAreaItem(item);
			Intent areaIntent = new Intent(this, PlaceListActivity.class);
			// Region and cuisine clicks both open PlaceListActivity with type=advanced and carry
			// the AdvanceSearch under "advanced_search".
			areaIntent.setData(Uri.parse(String.format("lorvenia://PlaceList?type=%s", "advanced")));
			areaIntent.putExtra("advanced_search", advanceSearch);
			startActivityForResult(areaIntent, R.integer.result_go_index);
			break;
		}
		case R.id.simple_search_foodcate_tag: { // 点击菜系热门搜索词
			AdvanceSearch advanceSearch = new AdvanceSearch();
			String categoryName = String.valueOf(((TextView) v).getText());
			// The cuisine is sent by its displayed name, URL-encoded into a "food_category_name="
			// fragment, not by the category id stored on the view.
			SearchFilterPanel.ActionItem cateItem = new SearchFilterPanel.ActionItem("", "food_category_name="
					+ URLEncodeUtils.encodeURL(categoryName), 0);
			advanceSearch.setCuisineItem(cateItem);
			Intent foodcateIntent = new Intent(this, PlaceListActivity.class);
			foodcateIntent.setData(Uri.parse(String.format("lorvenia://PlaceList?type=%s", "advanced")));
			foodcateIntent.putExtra("advanced_search", advanceSearch);
			startActivityForResult(foodcateIntent, R.integer.result_go_index);
			break;
		}
		case R.id.simple_search_week_hot_place: { // 点击本周热门店铺
			Intent infoIntent = new Intent(this, PlaceListActivity.class);
			infoIntent.setData(Uri.parse(String.format("lorvenia://PlaceList?type=%s", "week_top_view")));
			infoIntent.putExtra("title", ((TextView) v).getText());
			startActivityForResult(infoIntent, R.integer.result_go_index);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_search);
		header = new HeaderBar(this); // 头部
		header.setCommonLeft();
		header.setTitle(R.string.simple_search_title, true);
		header.setRightBtn(this, R.string.index_nav_advanced_search);
		// This entry is a static view in the layout. Tag views get their listener in getTagAtLine
		// instead.
		findViewById(R.id.simple_search_week_hot_place).setOnClickListener(this);
		acp = new SimpleSearchAcp(this); // 区域提示框
		mHotRegionLayout = (LinearLayout) findViewById(R.id.simple_search_hot_region_layout);
		mFoodCateLayout = (LinearLayout) findViewById(R.id.simple_search_hot_foodcate_layout);
		// Runs after both containers are found, because the success callback adds rows into them.
		requestHotTag();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// An open popup takes Back first: it is dismissed and the event is consumed. Without a
			// popup, Back gets the default handling.
			if (acp.isShowing()) {
				acp.dismissAcp();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * 加载热门标签
	 */
	private void requestHotTag() {
		// onMSXFinish calls dismissLoading, which restores the header button hidden here.
		showLoading();
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {

			@Override
			protected void onMSXSuccess(JSONObject json) {
				JSONObject result = json.optJSONObject("result");
				// 热门区域
				JSONArray regions = result.optJSONArray("hot_region");

				// getOneLine reads HotRegion's region_name as the tag text and region_id as the
				// tag data.
				List<HotRegion> regionList = JSONUtil.jsonarrayToList(regions, HotRegion.class);
				refreshHotRegion(regionList);
				// 热门菜系
				JSONArray foodCategorys = result.optJSONArray("hot_food_category");

				List<HotFoodCategory> foodCateList = JSONUtil.jsonarrayToList(foodCategorys, HotFoodCategory.class);
				refreshHotFoodCategory(foodCateList);
			}

			@Override
			protected void onMSXFinish() {
				dismissLoading();
			}

		};

		// The query is built as "city_id=" followed by the city id stored in the profile.
		HTTPREQ.HOT_REGION_AND_FOOD.execute("city_id=" + ProfileConstant.getInstance(this).getCityId(), null, handler);
	}

	/**
	 * 获得linearlayout
	 */
	private LinearLayout getLinearLayout() {
		// One full-width horizontal row, with a 5dp bottom margin to separate it from the next
		// row.
		LinearLayout oneline = new LinearLayout(this);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lineParams.bottomMargin = DimensionUtil.dipTopx(5, this);
		oneline.setOrientation(LinearLayout.HORIZONTAL);
		oneline.setLayoutParams(lineParams);
		return oneline;
	}

	/**
	 * 获得tag
	 * 
	 * @param name
	 * @param dataId
	 * @param id
	 * @return
	 */
	private TextView getTagAtLine(String name, int dataId, int id) {
		// Width 0 with weight 1 gives each tag an equal share of the row. A last row with two tags
		// therefore splits the width in halves, so its tags are wider than those in a full row of
		// three.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		params.gravity = Gravity.CENTER_VERTICAL;
		TextView tag = new TextView(this);
		tag.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tag.setTextAppearance(this, R.style.simple_search_tag_base);
		tag.setText(name);
		// The id is boxed to an Integer. onClick parses it back for region tags.
		tag.setTag(dataId);
		tag.setId(id);
		// The view id doubles as the kind of tag: it picks the background here and the branch in
		// onClick.
		if (id == R.id.simple_search_region_tag) {
			tag.setBackgroundResource(R.drawable.store_suggest_android);
		} else {
			tag.setBackgroundResource(R.drawable.food_suggest_android);
		}
		tag.setOnClickListener(this);
		tag.setLayoutParams(params);
		return tag;
	}

	/**
	 * arrange list in lines of three
	 * 
	 * @param list
	 */
	private void getOneLine(List<?> list, int start, int end) {
		// Builds one row from list[start, end), adds it to the matching container, then recurses
		// for the next slice. The end <= size check keeps subList within bounds.
		if (end <= list.size()) {
			LinearLayout oneline = getLinearLayout();
			List<?> sublist = list.subList(start, end);
			// Becomes 1 once an element is not a HotRegion. Each list holds one type, so this flag
			// chooses the cuisine container over the region one.
			int type = 0;
			for (int i = 0; i < sublist.size(); i++) {
				String name;
				int dataId;
				int id;
				Object obj = sublist.get(i);
				if (obj instanceof HotRegion) {
					name = ((HotRegion) obj).region_name;
					dataId = ((HotRegion) obj).region_id;
					id = R.id.simple_search_region_tag;
				} else {
					type = 1;
					name = ((HotFoodCategory) obj).category_name;
					dataId = ((HotFoodCategory) obj).category_id;
					id = R.id.simple_search_foodcate_tag;
				}
				TextView tag = getTagAtLine(name, dataId, id);
				oneline.addView(tag);
				// Every tag except the last in the row gets a 5dp right margin, so there is no gap
				// at the row's right edge.
				if (i < sublist.size() - 1) {
					((LinearLayout.LayoutParams) tag.getLayoutParams()).rightMargin = DimensionUtil.dipTopx(5, this);
				}
			}
			if (type > 0) {
				mFoodCateLayout.addView(oneline);
			} else {
				mHotRegionLayout.addView(oneline);
			}
			if (end < list.size()) {
				// the count not exceed 3
				int newcount = list.size() - end < count_per_line ? list.size() : end + count_per_line;
				getOneLine(list, end, newcount);
			}
		}
	}

	/**
	 * refresh hot region layout
	 * 
	 * @param regionList
	 */
	private void refreshHotRegion(List<HotRegion> regionList) {
		// count of one line
		int real_count = count_per_line;
		// An empty list hides the region container. Otherwise the first row ends at min(size, 3),
		// so a size of 2 gives getOneLine(list, 0, 2).
		if (regionList.size() > 0) {
			if (regionList.size() < count_per_line) {
				real_count = regionList.size();
			}
			getOneLine(regionList, 0, real_count);
		} else {
			mHotRegionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * refresh hot food cate layout
	 * 
	 * @param foodCateList
	 */
	private void refreshHotFoodCategory(List<HotFoodCategory> foodCateList) {
		// count of one line
		int real_count = count_per_line;
		// Same layout rule as for regions, but for the cuisine container.
		if (foodCateList.size() > 0) {
			if (foodCateList.size() < count_per_line) {
				real_count = foodCateList.size();
			}
			getOneLine(foodCateList, 0, real_count);
		} else {
			mFoodCateLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Element type for "hot_region" entries.
	 */
	static class HotRegion {
		public int region_id;
		public String region_name;
	}

	/**
	 * Element type for "hot_food_category" entries. getOneLine reads category_name as the tag text
	 * and category_id as the tag data.
	 */
	static class HotFoodCategory {
		public int category_id;
		public String category_name;
	}

	/**
	 * 加载中
	 */
	private void showLoading() {
		header.showLoading();
		// The advanced-search button stays hidden until dismissLoading makes it visible again.
		findViewById(R.id.header_right_btn).setVisibility(View.GONE);
	}

	/**
	 * 关闭加载中
	 */
	private void dismissLoading() {
		header.dismissLoading();
		findViewById(R.id.header_right_btn).setVisibility(View.VISIBLE);
	}
}
