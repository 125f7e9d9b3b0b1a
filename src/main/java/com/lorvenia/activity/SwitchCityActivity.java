/*
 * Lets the user pick a city from an indexed list fetched from the server, and saves the choice as
 * the profile's manual city. onCreate reads the first-start flag, shows a loading dialog and runs
 * the CITY_LIST request. The handler adds a "现" group holding the profile's current city first,
 * then one group for each "begin_key" entry. It also builds the section index string for the
 * adapter. Picking a city or pressing Back finishes with a fade and push-down animation. On first
 * start, picking leads to FirstUserNavActivity and Back leads to IndexActivity.
 */
package com.lorvenia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.City;
import com.lorvenia.ui.adapter.ContentCityAdapter;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.UIUtil;
import com.lorvenia.widget.view.IndexableListView;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择城市界面
 */
public class SwitchCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Boolean extra read in onCreate into firstStart. It changes where selection and Back go next.
	 */
	public static final String INTENT_KEY_FIRST_START = "first_start";

	private IndexableListView cityListView;
	private ContentCityAdapter adapter;
	/**
	 * Groups of cities, each keyed by its section label. The same list is given to the adapter, so
	 * the handler appends to it and then notifies the adapter.
	 */
	private List<Pair<String, List<City>>> list;
	private boolean firstStart;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		City curcity = (City) parent.getAdapter().getItem(position);
		ProfileConstant profile = ProfileConstant.getInstance(this);
		// Stores the chosen city's id and name in the profile before this activity finishes.
		profile.setManualCity(curcity.getCity_id(), curcity.getCity_name());

		if (firstStart) { // 首次启动时进入过渡页
			Intent intent = new Intent(this, FirstUserNavActivity.class);
			startActivity(intent);
		}
		// RESULT_OK lets a caller that started this activity for a result know that a city was
		// chosen.
		setResult(Activity.RESULT_OK);
		finish();
		CommonUtil.switchActivityByAnim(this, R.anim.fade_in, R.anim.push_down_out);
	}

	/**
	 * Initialised as a field, before onCreate runs. It uses list and adapter, which onCreate
	 * assigns before it calls execute.
	 */
	MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {
		@Override
		protected void onMSXSuccess(JSONObject json) {
			List<City> curCityList = new ArrayList<City>(1);
			City curCity = new City(ProfileConstant.getInstance(getApplicationContext()).getCityId(),
					ProfileConstant.getInstance(getApplicationContext()).getCityName());
			curCityList.add(curCity);
			Pair<String, List<City>> pair = new Pair<String, List<City>>("现", curCityList);
			list.add(pair);

			JSONArray result = json.optJSONArray("result");
			StringBuffer sections = new StringBuffer();
			// The index string starts with "#!", and each begin_key other than "HOT" is appended
			// to it. For keys HOT, A, B the result is "#!AB".
			sections.append("#").append("!");
			for (int i = 0; i < result.length(); i++) {
				JSONObject item = result.optJSONObject(i);
				// Locale.US keeps the upper-casing independent of the device locale, so "HOT"
				// still compares equal.
				String indexKey = item.optString("begin_key").toUpperCase(Locale.US);
				if (!indexKey.equals("HOT")) {
					sections.append(indexKey);
				}
				String cityListStr = item.optString("city_list");
				Type type = new TypeToken<List<City>>() {
				}.getType();
				// "city_list" is read as a string holding JSON, and Gson parses it into a
				// List<City>.
				List<City> cityList = new Gson().fromJson(cityListStr, type);
				list.add(new Pair<String, List<City>>(indexKey, cityList));
			}
			adapter.setSections(sections.toString());
			// The adapter is attached only after every group and the sections string are in place.
			cityListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onMSXFinish() {
			// Closes the loading dialog opened in onCreate.
			UIUtil.dismissMSXDialog(SwitchCityActivity.this, R.id.citylist_loading_dialog);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_city);
		firstStart = getIntent().getBooleanExtra(INTENT_KEY_FIRST_START, false);
		HeaderBar header = new HeaderBar(this);
		header.setCommonLeftOnly();
		header.setTitle(R.string.switch_city_title, true);
		list = new ArrayList<Pair<String, List<City>>>();
		cityListView = (IndexableListView) findViewById(R.id.switch_city_listview);
		cityListView.setOnItemClickListener(this);
		adapter = new ContentCityAdapter(list, this);
		cityListView.setFastScrollEnabled(true);
		UIUtil.showMSXDialog(this, R.id.citylist_loading_dialog);
		HTTPREQ.CITY_LIST.execute("", null, handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the groups that are shared with the adapter.
		if (list != null) {
			list.clear();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog loadingDialog;
		switch (id) {
		case R.id.citylist_loading_dialog:
			loadingDialog = UIUtil.showCommonLoadingDialog(this, getString(R.string.switch_citylist_loading));
			break;
		default:
			loadingDialog = super.onCreateDialog(id);
			break;
		}
		return loadingDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always finishes this page and consumes the event. On first start it opens
			// IndexActivity before finishing.
			if (firstStart) {
				Intent intent = new Intent(this, IndexActivity.class);
				startActivity(intent);
			}
			finish();
			CommonUtil.switchActivityByAnim(this, R.anim.fade_in, R.anim.push_down_out);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
