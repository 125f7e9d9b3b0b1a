/*
 * Lists a place's recommended dishes, taking the place id from the launching URI and the display
 * mode from an int extra: 1 for pictures (the default) or 2 for plain text. Each mode creates one
 * adapter, keeps it in mAdapter and attaches it to the AmazingListView. When that adapter is
 * empty, it requests page 1 with a handler that parses the "result" array into PlaceRecDish
 * objects using Gson and passes them, with "page_total", to the adapter. A failure or error closes
 * the screen, and onMSXFinish dismisses the loading dialog that was shown before the request.
 * Tapping a left or right cell caches that dish's food and opens FoodDetailActivity.
 */
package com.lorvenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ObjectCacheConstant;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.PlaceRecDish;
import com.lorvenia.ui.adapter.PaginationSightingAdapter;
import com.lorvenia.ui.adapter.PaginationTextSightingAdapter;
import com.lorvenia.ui.module.AmazingListView;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class PlaceRecDishActivity extends BaseActivity implements View.OnClickListener {

	public static final String INTENT_URI = "lorvenia://PlaceRecDish?place_id=%s";
	/**
	 * Name shown in the header as "<name>的推荐菜"; when the extra is missing, String.format prints
	 * "null" in its place.
	 */
	public static final String INTENT_PLACE_NAME = "place_name";
	/**
	 * Int extra expected to equal TYPE_LIST_PIC or TYPE_LIST_TEXT.
	 */
	public static final String INTENT_PLACE_FOODLIST_TYPE = "food_list_type";
	private static final String INTENT_PLACE_ID = "place_id";

	// 店的照片列表
	private static final int TYPE_LIST_PIC = 1;
	// 店的纯文字列表
	private static final int TYPE_LIST_TEXT = 2;

	/*
	 * 店的id
	 */
	private long placeId;

	/*
	 * 列表view
	 */
	private AmazingListView mListview;

	/*
	 * 列表数据适配器,二种列表公用
	 */
	private PaginationSightingAdapter mAdapter;

	@Override
	public void onClick(View v) {
		// Left and right cells both carry their PlaceRecDish as the view tag; clicks on any other
		// id are ignored.
		switch (v.getId()) {
		case R.id.place_detail_sighting_list_item_left:
		case R.id.place_detail_sighting_list_item_right:
			PlaceRecDish pic = (PlaceRecDish) v.getTag();
			visiteFoodDetail(pic);
			break;
		}
	}
	
	public void visiteFoodDetail(PlaceRecDish pic) {
		Intent intent = new Intent(PlaceRecDishActivity.this, FoodDetailActivity.class);
		ObjectCacheConstant cache = ObjectCacheConstant.getInstance();
		cache.putFoodCacheByTweetId(pic.getTinyFood(), pic.getTweet_id());
		String data = String.format("lorvenia://PictureDetail?tweet_id=%s", pic.getTweet_id());
		intent.setData(Uri.parse(data));
		startActivityForResult(intent, R.integer.result_go_index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_recdish);
		Uri uri = getIntent().getData();
		if (uri != null) {
			String placeIdStr = uri.getQueryParameter(INTENT_PLACE_ID);
			// An empty or absent place_id ends the activity before the header or list is set up.
			if (TextUtils.isEmpty(placeIdStr)) {
				cancelAvtivity();
			} else {
				/*-------------- header --------------*/
				HeaderBar header = new HeaderBar(this);
				header.setCommonLeft();
				header.setTitle(String.format("%s的推荐菜", getIntent().getStringExtra(INTENT_PLACE_NAME)), true);
				header.setBackHomeRight();
				
				/*-------------- recdish listview --------------*/
				placeId = Long.valueOf(placeIdStr);
				mListview = (AmazingListView) findViewById(R.id.place_recdish_listview);
				// Defaults to the picture list; any value other than 1 or 2 loads nothing and
				// leaves the list without an adapter.
				int foodListType = getIntent().getIntExtra(INTENT_PLACE_FOODLIST_TYPE, TYPE_LIST_PIC);
				if (foodListType == TYPE_LIST_PIC) {
					refreshPlacePicSightings();
				} else if (foodListType == TYPE_LIST_TEXT) {
					refreshPlaceTextSightings();
				}
			}
		} else {
			cancelAvtivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mAdapter is null when onCreate cancelled or the list type matched neither mode.
		if (mAdapter != null) {
			mAdapter.clear();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;
		switch (id) {
		case R.id.index_loading_dialog:
			dialog = UIUtil.showCommonLoadingDialog(this, "");
			break;
		default:
			dialog = super.onCreateDialog(id, bundle);
			break;
		}
		return dialog;
	}

	/*------------------------ 纯文字数据加载逻辑｜开始 ------------------------*/
	private void refreshPlaceTextSightings() {
		// The text adapter is stored in the shared PaginationSightingAdapter field; whichever
		// refresh method runs first creates the adapter, and a later call to the other one would
		// reuse it.
		if (mAdapter == null) {
			mAdapter = new PaginationTextSightingAdapter(this, placeId);
			mListview.setAdapter(mAdapter);
		}

		// The request is skipped when rows are already present, so a repeated call does not fetch
		// page 1 again.
		if (mAdapter.getCount() == 0) {
			MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {
				@Override
				protected void onMSXSuccess(JSONObject response) {
					String result = response.optString("result");
					int pageTotal = response.optInt("page_total");
					// The anonymous TypeToken subclass keeps the generic List<PlaceRecDish> type
					// for Gson.
					Type type = new TypeToken<List<PlaceRecDish>>() {
					}.getType();
					List<PlaceRecDish> newlist = new Gson().fromJson(result, type);
					// Always recorded as page 1; optInt gives 0 when "page_total" is absent.
					mAdapter.addData(newlist, 1, pageTotal);
				}

				@Override
				protected void onMSXFailure(JSONObject response) {
					// A failed response or a network error closes the screen.
					cancelAvtivity();
				}

				@Override
				protected void onMSXError() {
					cancelAvtivity();
				}

				@Override
				protected void onMSXFinish() {
					// Dismisses the dialog shown just before mAdapter.request.
					UIUtil.dismissMSXDialog(PlaceRecDishActivity.this, R.id.index_loading_dialog);
				}
			};
			UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
			mAdapter.request(1, handler);

		}

	}

	/*------------------------ 图片数据加载逻辑｜开始 ------------------------*/
	private void refreshPlacePicSightings() {
		// Same flow as the text list, differing only in the adapter class.
		if (mAdapter == null) {
			mAdapter = new PaginationSightingAdapter(this, placeId);
			mListview.setAdapter(mAdapter);
		}

		if (mAdapter.getCount() == 0) {
			MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {
				@Override
				protected void onMSXSuccess(JSONObject response) {
					String result = response.optString("result");
					int pageTotal = response.optInt("page_total");
					Type type = new TypeToken<List<PlaceRecDish>>() {
					}.getType();
					List<PlaceRecDish> newlist = new Gson().fromJson(result, type);
					mAdapter.addData(newlist, 1, pageTotal);
				}

				@Override
				protected void onMSXFailure(JSONObject response) {
					cancelAvtivity();
				}

				@Override
				protected void onMSXError() {
					cancelAvtivity();
				}

				@Override
				protected void onMSXFinish() {
					UIUtil.dismissMSXDialog(PlaceRecDishActivity.this, R.id.index_loading_dialog);
				}
			};
			UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
			mAdapter.request(1, handler);
		}
	}
	/*------------------------ 图片数据加载逻辑｜结束 ------------------------*/
}
