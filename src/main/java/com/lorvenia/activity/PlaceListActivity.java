/*
 * Shows one of four place lists, chosen by the "type" query parameter of the launching URI, by
 * building a PlaceListBase around the matching list view; an unknown or missing type closes the
 * screen through cancelAvtivity. Only the nearby type creates a BaiduLocationProxy and starts
 * listening for the location, with a position dialog shown meanwhile. A location callback sets
 * located, shows the loading dialog and has the list load itself. onPause stops listening and
 * onResume starts it again while no fix has arrived. Tapping a row opens PlaceDetailActivity for
 * that place, except for the row tagged "nextPage".
 */
package com.lorvenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.location.BDLocation;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.PlaceListBase;
import com.lorvenia.location.BaiduLocationProxy;
import com.lorvenia.location.MSXLocationListener;
import com.lorvenia.pojo.AdvanceSearch;
import com.lorvenia.pojo.NearByPlace;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

public class PlaceListActivity extends BaseActivity implements AdapterView.OnItemClickListener, MSXLocationListener {

	public static final String INTENT_URI = "lorvenia://PlaceList?type=%s";
	/**
	 * Extra key for the AdvanceSearch criteria, read only for the advanced type.
	 */
	public static final String INTENT_EXTRA_ADVANCED_SEARCH = "advanced_search";
	/**
	 * Extra key for the header title, read only by the two top-view types; the nearby and advanced
	 * types take their titles from string resources.
	 */
	public static final String INTENT_EXTRA_TITLE = "title";

	private static final String INTENT_TYPE = "type";

	// 附近的店
	public static final String TYPE_NEARBY = "nearby";
	// 高级搜索列表
	public static final String TYPE_ADVANCED = "advanced";
	// 本周热门吃饭地
	public static final String TYPE_WEEK_TOPVIEW = "week_top_view";
	// 全部排行榜
	public static final String TYPE_ALL_TOPVIEW = "all_top_view";

	/*
	 * 店列表实例
	*/
	private PlaceListBase mPlaceList;

	/**
	 * Created only for the nearby type and left null otherwise, so enableMyLocation and
	 * disableMyLocation do nothing for the other list types.
	 */
	private BaiduLocationProxy bdLocProxy;

	/** Set by the first fix, after which a resume no longer asks for the location. */
	private boolean located;

	/**
	 * Header with only the left control and the given title.
	 */
	private void init(String title) {
		HeaderBar header = new HeaderBar(this);
		header.setCommonLeftOnly();
		header.setTitle(title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing URI or an unrecognised type ends the activity with mPlaceList still null,
		// which is why onDestroy checks it.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String type = uri.getQueryParameter(INTENT_TYPE);
			if (TYPE_NEARBY.equals(type)) {
				/* 附近的店铺 */
				setContentView(R.layout.place_list_nearby);
				this.init(getString(R.string.index_nav_nearbyplace));
				// The nearby list is loaded from onLocationChanged once a position is known, not
				// here.
				mPlaceList = new PlaceListBase(this, this, R.id.index_nearby_place_listview);
				mPlaceList.setNearbySearchFilterPanel();
				// The proxy must exist before enableMyLocation, which skips all work while
				// bdLocProxy is null.
				bdLocProxy = new BaiduLocationProxy(this);
				enableMyLocation();
			} else if (TYPE_ADVANCED.equals(type)) {
				/* 高级搜索的结果 */
				setContentView(R.layout.place_list_common);
				this.init(getString(R.string.index_nav_search_place_title_default));
				UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
				// The shared layout's list view is given a per-type id so that the id passed to
				// PlaceListBase on the next lines matches a view on screen.
				View listview = findViewById(R.id.placelist_common_listview);
				listview.setId(R.id.placelist_searchplace_listview);
				// getSerializableExtra gives null when the caller added no criteria; that null
				// goes straight into the list.
				AdvanceSearch as = (AdvanceSearch) getIntent().getSerializableExtra(INTENT_EXTRA_ADVANCED_SEARCH);
				mPlaceList = new PlaceListBase(this, this, R.id.placelist_searchplace_listview, as);
			} else if (TYPE_WEEK_TOPVIEW.equals(type)) {
				/* 本周热门排行榜 */
				setContentView(R.layout.place_list_common);
				// Null when the caller omitted INTENT_EXTRA_TITLE.
				this.init(getIntent().getStringExtra(INTENT_EXTRA_TITLE));
				UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
				View listview = findViewById(R.id.placelist_common_listview);
				listview.setId(R.id.placelist_week_topview_listview);
				mPlaceList = new PlaceListBase(this, this, R.id.placelist_week_topview_listview);
			} else if (TYPE_ALL_TOPVIEW.equals(type)) {
				/* 全部排行榜 */
				setContentView(R.layout.place_list_common);
				this.init(getIntent().getStringExtra(INTENT_EXTRA_TITLE));
				UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
				View listview = findViewById(R.id.placelist_common_listview);
				listview.setId(R.id.placelist_all_topview_listview);
				mPlaceList = new PlaceListBase(this, this, R.id.placelist_all_topview_listview);
			} else {
				cancelAvtivity();
			}
		} else {
			cancelAvtivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate cancelled the activity.
		if (mPlaceList != null) {
			mPlaceList.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Until a fix has loaded the nearby list, listening starts again after a pause.
		if (!located) {
			enableMyLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops listening and dismisses the position dialog; does nothing for non-nearby types.
		disableMyLocation();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case R.id.index_loading_dialog:
			dialog = UIUtil.showCommonLoadingDialog(this, "");
			break;
		case R.id.position_loading_dialog:
			dialog = UIUtil.showCommonLoadingDialog(this, getString(R.string.index_user_position));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row tagged "nextPage" does not open a detail; getTag() is dereferenced, so
		// every row must carry a non-null tag.
		if (!view.getTag().equals("nextPage")) {
			Intent intent = new Intent(PlaceListActivity.this, PlaceDetailActivity.class);
			NearByPlace item = (NearByPlace) parent.getAdapter().getItem(position);
			String data = String.format("lorvenia://PlaceDetail?place_id=%s", item.getPlace_id());
			intent.setData(Uri.parse(data));
			startActivityForResult(intent, R.integer.result_go_index);
		}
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
		// Each fix, not just the first, shows the loading dialog and reloads the list; listening
		// itself continues until onPause.
		located = true;
		UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
		mPlaceList.showplaceListView(this);
	}

}
