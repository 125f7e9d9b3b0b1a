/*
 * Drives the search screen's suggestion dropdown: picking the food or place radio mode, or calling
 * customSearchHandle, swaps the main layout for the suggestion layout and fills the list from an
 * in-memory cache or a suggestion HTTP request. Tapping a suggestion row opens the place list or
 * the food list with that suggestion as the keyword. Tapping the header row, which repeats the
 * typed text, does the same with the raw input. searchType is the state shared by the radio
 * listener, the header text and both click handlers, so all of them follow the mode chosen last.
 */
package com.lorvenia.ui.acp;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lorvenia.activity.FoodListActivity;
import com.lorvenia.activity.PlaceListActivity;
import com.lorvenia.activity.SimpleSearchActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.cache.LruCache;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.AdvanceSearch;
import com.lorvenia.ui.adapter.SearchSuggestAdapter;
import com.lorvenia.util.URLEncodeUtils;
import com.welvotro.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 搜索功能扩展
 * 
 */
public class SimpleSearchAcp extends AcpBase implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String SEARCH_TYPE_FOOD = "food";// 筛选菜肴
	private static final String SEARCH_TYPE_PLACE = "place";// 筛选店铺
	/**
	 * Defaults to place mode and must always hold one of the two constants above, because every
	 * branch tests only for SEARCH_TYPE_PLACE and treats any other value as food.
	 */
	private String searchType = SEARCH_TYPE_PLACE;
	private LinearLayout mMainLayout, mSuggestLayout;// 主布局,下拉提示
	private RadioGroup mRadioGroup;// 筛选按钮
	/**
	 * Suggestion lists keyed only by the query text, so one cached list serves both filter modes.
	 */
	private LruCache<String, List<String>> mCache = new LruCache<String, List<String>>(20);

	public SimpleSearchAcp(SimpleSearchActivity activity) {
		// Every view is looked up in the activity's layout, so the activity must have set its
		// content view before this runs.
		super(activity, true);
		mMainLayout = (LinearLayout) activity
				.findViewById(R.id.simple_search_main_layout);
		mSuggestLayout = (LinearLayout) activity
				.findViewById(R.id.simple_search_suggest_layout);
		mRadioGroup = (RadioGroup) activity
				.findViewById(R.id.simple_search_filter_modes);
		mRadioGroup.setOnCheckedChangeListener(this);
		
		acpEditText = (EditText) activity.findViewById(R.id.simple_search_input);
		acpEditText.addTextChangedListener(this);
		
		acpListView = (ListView) activity
				.findViewById(R.id.simple_search_suggest_tips);
		acpListView.setOnItemClickListener(this);
		acpListView.setOnTouchListener(this);
		
		acpHeaderView = LayoutInflater.from(activity).inflate(
				R.layout.acp_listview_header, null);
		// The header row is added before setAdapter, which ListView needs on older platform
		// versions for header views to be accepted.
		acpListView.addHeaderView(acpHeaderView);
		// A tap on the header row is routed to onClick, which searches with the raw input text.
		acpHeaderView.setOnClickListener(this);
		
		acpAdapter = new SearchSuggestAdapter(activity);
		acpListView.setAdapter(acpAdapter);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.simple_search_filter_food) {
			searchType = SEARCH_TYPE_FOOD;
		} else {
			searchType = SEARCH_TYPE_PLACE;
		}
		// The header text and the suggestions are both refreshed with the current input, so the
		// dropdown matches the new mode at once. customSearchHandle also makes the suggestion
		// layout visible.
		changeHeaderText(true, getEditTextValue());
		customSearchHandle(getEditTextValue());
	}

	/***
	 * 搜索建议列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {	
		// The header row is tagged HEADER_TAG and is handled by onClick instead. The adapter taken
		// from adapterView is the header-wrapping one, so position already counts the header row.
		if (!HEADER_TAG.equals(String.valueOf(view.getTag()))) {
			String tip = (String) adapterView.getAdapter().getItem(position);
			// Place searches receive an AdvanceSearch carrying only the keyword. Food searches
			// receive the keyword twice, as the screen title and as the search key.
			if (searchType.equals(SEARCH_TYPE_PLACE)) {// 筛选店铺
				AdvanceSearch advancedSearch = new AdvanceSearch();
				advancedSearch.setKeyword(tip);
				Intent intent = new Intent(activity, PlaceListActivity.class);
				String data = String.format("lorvenia://PlaceList?type=%s",
						"advanced");
				intent.setData(Uri.parse(data));
				intent.putExtra("advanced_search", advancedSearch);
				activity.startActivityForResult(intent,
						R.integer.result_go_index);
			} else {// 筛选菜肴
				Intent intent = new Intent(activity, FoodListActivity.class);
				String data = String.format("lorvenia://FoodList?type=%s",
						"search");
				intent.setData(Uri.parse(data));
				intent.putExtra("title", tip);
				intent.putExtra("search_key", tip);
				activity.startActivityForResult(intent,
						R.integer.result_go_index);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Same two destinations as a suggestion click, but the keyword is whatever is in the input
		// right now.
		if (searchType.equals(SEARCH_TYPE_PLACE)) {// 筛选店铺
			AdvanceSearch advancedSearch = new AdvanceSearch();
			advancedSearch.setKeyword(getEditTextValue());
			Intent intent = new Intent(activity, PlaceListActivity.class);
			String data = String.format("lorvenia://PlaceList?type=%s",
					"advanced");
			intent.setData(Uri.parse(data));
			intent.putExtra("advanced_search", advancedSearch);
			activity.startActivityForResult(intent, R.integer.result_go_index);
		} else {// 筛选菜肴
			Intent intent = new Intent(activity, FoodListActivity.class);
			String data = String.format("lorvenia://FoodList?type=%s",
					"search");
			intent.setData(Uri.parse(data));
			intent.putExtra("title", getEditTextValue());
			intent.putExtra("search_key", getEditTextValue());
			activity.startActivityForResult(intent, R.integer.result_go_index);
		}
	}

	/**
	 * 查询搜索建议
	 * 
	 * @param key
	 */
	private void requestSuggest(final String key) {
		// A cache hit fills the adapter without a request, so the loading state must be cleared
		// here. On a miss it is cleared by onMSXFinish.
		if (mCache.get(key)!= null) {
			((SearchSuggestAdapter)acpAdapter).setList(mCache.get(key));
			acpAdapter.notifyDataSetChanged();
			changeLoading(false);
		}else {
		    MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
		            activity) {
		        @Override
		        protected void onMSXSuccess(JSONObject response) {
		            JSONArray result = response.optJSONArray("result");
		            List<String> list = new ArrayList<String>();
		            // No result array means no suggestions.
		            for (int i = 0; result != null && i < result.length(); i++) {
		                // Only the query_log_name string of each result object is kept as
		                // suggestion text.
		                list.add(result.optJSONObject(i)
		                        .optString("query_log_name"));
		            }
		            ((SearchSuggestAdapter) acpAdapter).setList(list);
		            acpAdapter.notifyDataSetChanged();
		            // Only successful responses are cached, so a failed lookup is requested again
		            // the next time the same key comes in.
		            mCache.put(key, list);
		        }
		
		        @Override
		        protected void onMSXFinish() {
		            changeLoading(false);
		        }
		    };
		    ProfileConstant profile = ProfileConstant.getInstance(activity);
		    StringBuffer sb = new StringBuffer();
		    // For example, typing abc sends keyword=abc&city_id= followed by the profile's current
		    // city id.
		    sb.append("keyword=" + URLEncodeUtils.encodeURL(key));
		    sb.append("&city_id=" + profile.getCityId());
		    HTTPREQ.QUERY_LOG_SUGGEST.execute(sb.toString(), null, handler);
		}
	}

	@Override
	protected void customSearchHandle(String key) {
		showAcp();
		requestSuggest(key);
	}

	@Override
	public void changeHeaderText(boolean show, String desc) {
		// Picks the place or the food header format string by searchType and puts the text into
		// its placeholder before the base class shows it.
		if (searchType.equals(SEARCH_TYPE_PLACE)) {
			desc = String.format(activity
					.getString(R.string.simple_search_place_acp_header), desc);
		} else {
			desc = String.format(activity
					.getString(R.string.simple_search_food_acp_header), desc);
		}
		super.changeHeaderText(show, desc);
	}

	/***
	 * 初始化补充操作
	 */
	@Override
	protected void customInitHandle() {
		// The initial state is the main layout, with the dropdown hidden and the input emptied.
		dismissAcp();
	}

	/**
	 * 显示acp
	 */
	public void showAcp() {
		mMainLayout.setVisibility(View.GONE);
		mSuggestLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏acp
	 */
	public void dismissAcp() {
		mMainLayout.setVisibility(View.VISIBLE);
		mSuggestLayout.setVisibility(View.GONE);
		// The input is cleared together with hiding, so the next showAcp starts from empty text.
		setEditTextValue("");
	}

	/**
	 * acp 是否显示
	 */
	public boolean isShowing() {
		// The suggestion layout's visibility is the only record of whether the dropdown is open.
		return mSuggestLayout.getVisibility() == View.VISIBLE;
	}
}
