/*
 * Popup that lists regions in two levels, areas and their child areas, and reports the child the
 * user taps. show() sizes the window to full width and 300 dp, calls initRegionList, then places
 * it vertically centred. initRegionList requests the list from the server while either list is
 * empty, and otherwise just refreshes the adapter. On success the parsed groups and children
 * replace the lists and a new adapter is set. A child tap stores selectedItem, calls the listener,
 * and dismisses the window after the click is handled.
 */
package com.lorvenia.widget.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.ui.adapter.RegionExpandableListViewaAdapter;
import com.lorvenia.ui.adapter.RegionExpandableListViewaAdapter.RegionItem;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.widget.MSXPopupWindow;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Popup panel showing regions as an expandable list (areas with their child areas).
 * The region list is loaded from the server the first time the panel is shown.
 */
public class ExpandableSearchFilterPanel extends MSXPopupWindow implements OnChildClickListener {
	
	// data definitions
	private List<RegionItem> groupList = new ArrayList<RegionItem>();
	/**
	 * Index-aligned with groupList: entry i holds the children of group i, since both are appended
	 * together for each JSON element.
	 */
	private List<List<RegionItem>> childList = new ArrayList<List<RegionItem>>();
	
	// Metadata
	private RegionItem selectedItem;
	
	// Views
	private ExpandableListView listview;
	private RegionExpandableListViewaAdapter adapter;
	
	// Listeners and context
	private Activity mActivity;
	/**
	 * Must be set before any child is tapped, because onChildClick calls it without a null check.
	 */
	private OnActionItemClickListener mItemClickListener;
	private LayoutInflater inflater;
	
	// Auxiliary Fields
	private ProgressBar progressBar;

	/**
	 * 销毁对象，清除容器内的所有数据
	 * @return		:void
	 */
	public void destory() {
		// Unlike clear(), this also drops the selection and does not refresh the adapter.
		if ( groupList != null ) groupList.clear();
		if ( childList != null ) childList.clear();
		selectedItem = null;
	}

	/**
	 * 构造
	 * @param
	 *		mActivity :Activity
	 * @return		:void
	 */
	public ExpandableSearchFilterPanel(final Activity mActivity) {
		super(mActivity);
		
		this.mActivity = mActivity;
		inflater  = mActivity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.filter_expandable_panel, null);
		listview = (ExpandableListView) layout.findViewById(R.id.filter_expandable_panel_listview);
		listview.setOnChildClickListener(this);
		
		progressBar = (ProgressBar) layout.findViewById(R.id.filter_expandable_panel_progressbar);
		
		setContentView(layout);
	}

	/**
	 * 如果子节点被选择时，调用这个方法
	 * @param
	 *		listener :OnActionItemClickListener
	 * @return		:void
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}
	
	/**
	 * 初始化列表 
	 * @param
	 * @return		:void
	 */
	private void initRegionList() {
		// Either list being empty triggers a fetch, so a show before the first reply arrives sends
		// another request.
		if ( groupList.size() <= 0 || childList.size() <= 0 ) {

			progressBar.setVisibility(View.VISIBLE);
			MSXJsonHttpResponseHandler rh = new MSXJsonHttpResponseHandler(mActivity) {
				@Override
				protected void onMSXSuccess(JSONObject response) {
					
					JSONArray jsonArray = response.optJSONArray("result");
					// An answer to an earlier show's request may have filled the lists already.
					groupList.clear();
					childList.clear();
					for ( int i = 0; i < jsonArray.length(); ++i ) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						
						int id = jsonObject.optInt("id");
						String area = jsonObject.optString("area");
						RegionItem group = new RegionItem(id, area);
						groupList.add(group);

						// Each element's child_area is read as a string and parsed by Gson into
						// RegionItem objects; each element adds one group and one child list,
						// keeping the two lists the same length.
						Type type = new TypeToken<List<RegionItem>>(){}.getType();
						List<RegionItem> children = new Gson()
							.fromJson(jsonObject.optString("child_area"), type);
						childList.add(children);
					}
					
					adapter = new RegionExpandableListViewaAdapter(mActivity, groupList, childList);
					listview.setAdapter(adapter);
				}

				@Override
				protected void onMSXFinish() {
					progressBar.setVisibility(View.GONE);
				}
				
			};
			
			ProfileConstant pc = ProfileConstant.getInstance(mContext);
			// City id, latitude and longitude come from ProfileConstant and are formatted into the
			// query string with %s, so each value's string form is used.
			String args = String.format("city_id=%s&lat=%s&lng=%s", pc.getCityId(), pc.getLat(), pc.getLng());
			HTTPREQ.REGION_LIST.execute(args, null, rh);
		}
		else {
			// With data already loaded, the existing adapter is refreshed instead of sending a new
			// request.
			if ( adapter != null ) {
				adapter.notifyDataSetChanged();
				return ;
			}
		}
	}
	
	/**
	 * 清空列表数据并刷新
	 * @param
	 * @return		:void
	 */
	public void clear() {
		groupList.clear();
		childList.clear();
		
		if ( adapter != null ) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Show the popup, vertically centered on the screen.
	 * 
	 */
	public void show (View anchor, int animStyle) {

		preShow();
		
		int yPos;
		
		mWindow.setWidth(LayoutParams.MATCH_PARENT);
		mWindow.setHeight(DimensionUtil.dipTopx(300, mContext));
		
		initRegionList();
		
		int rootHeight = mWindow.getHeight();
		
		// 固定在屏幕中央
		int screenHeight = metrics.heightPixels;
		// The window's top is set so the fixed height sits midway: with a 1920 px screen and a
		// window height of 900 px, yPos is (1920 - 900) / 2 = 510.
		yPos = (screenHeight - rootHeight) / 2;

		mWindow.setAnimationStyle(animStyle);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, yPos);
	}
	
	/**
	 * 不处理
	 */
	@Override
	protected void onShow() {
		super.onShow();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		RegionItem item = (RegionItem) parent.getExpandableListAdapter()
				.getChild(groupPosition, childPosition);
		selectedItem = item;
		mItemClickListener.onItemClick(selectedItem);
		// Dismissal is posted to the clicked view so it runs after the list finishes handling this
		// click, not inside it.
		v.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
		// Returning false leaves the click marked as not consumed by this listener.
		return false;
	}
	
	//////////////////////////////// Getters and Setters ///////////////////////////////////////
	public RegionItem getSelectedItem() {
		return this.selectedItem;
	}
	
	public void setSelectedItem(RegionItem selectedItem) {
		this.selectedItem = selectedItem;
	}

	////////////////////////////////////// Listeners///////////////////////////////////////////
	public interface OnActionItemClickListener {
		public abstract void onItemClick(RegionItem item);
	}

}
