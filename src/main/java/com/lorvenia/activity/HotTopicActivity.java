/*
 * Shows a grid of topic tiles, two per row, fetched from the server for the user's city, and opens
 * a matching list screen when a tile's image is tapped. onCreate works out the shared tile size
 * and then calls init, which shows the loading dialog and sends the request. Its success callback
 * fills topicList, and refreshHotTopics then builds rows through addTableRowLayout and
 * addOneTopic. Each tile's image carries its HotTopic as a view tag, which onClick reads to choose
 * the target screen. onDestroy empties both the table and the list.
 */
package com.lorvenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.HotTopic;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class HotTopicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * All children are TableRows holding at most two tiles each; refreshHotTopics treats the last
	 * child as the row currently being filled.
	 */
	private TableLayout mainLayout;
	
	private List<HotTopic> topicList;
	
	/**
	 * The five TYPE_ values are compared with HotTopic.getType() in onClick and are also appended
	 * to the analytics event name sent there.
	 */
	private static final String TYPE_HOT_ALL_PLACE = "hotPlace";
	
	private static final String TYPE_HOT_ALL_FOOD  = "hotFood";
	
	private static final String TYPE_HOT_WEEK_PLACE = "hotPlaceWeek";
	
	private static final String TYPE_HOT_WEEK_FOOD  = "hotFoodWeek";
	
	private static final String TYPE_HOT_TALENT     = "hotUser";
	
	public HotTopicActivity() {
		super();
	}
	
	/**
	 * Side of each square tile in pixels, set once in onCreate before any row or tile is built;
	 * rows use it as their height and tiles as both width and height.
	 */
	private int itemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_topic);
		HeaderBar header = new HeaderBar(this);
		header.setCommonLeftOnly();
		header.setTitle(R.string.index_nav_toplist,true);		
		mainLayout = (TableLayout) this.findViewById(R.id.hot_topic_tablelayout);
		
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
	    // Takes away 30dp for the left margin, the gap between the two tiles and the right margin,
	    // then halves what remains. If the screen is 1080px wide and 30dp converts to 90px, this
	    // gives (1080 - 90) / 2 = 495px.
	    itemSize =  (dm.widthPixels - DimensionUtil.dipTopx(30, this)) / 2 ;
	    
		// Must run after itemSize is set, because the tiles built from its response take their
		// size from that field.
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mainLayout != null) {
			mainLayout.removeAllViews();
		}
		if (topicList != null) {
			topicList.clear();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Builds the loading dialog whose id init passes to UIUtil to show and then dismiss.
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
		UIUtil.showMSXDialog(this, R.id.index_loading_dialog);
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				// The topics arrive as a JSON array string under "result". The TypeToken keeps the
				// List<HotTopic> element type, so Gson can build HotTopic objects rather than
				// generic maps.
				String jsonstr = response.optString("result");
				Type type = new TypeToken<List<HotTopic>>() {}.getType();
				topicList = new Gson().fromJson(jsonstr, type);
				// An empty or missing result leaves the table empty, so only the header is shown.
				if (topicList!=null && topicList.size() >0 ) {
					refreshHotTopics();
				}
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				// Failure answers and transport errors are handled the same way.
				HotTopicActivity.this.cancelAvtivity();
			}

			@Override
			protected void onMSXError() {
				HotTopicActivity.this.cancelAvtivity();
			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(HotTopicActivity.this, R.id.index_loading_dialog);
			}
			
		};
		ProfileConstant profileTemp = ProfileConstant.getInstance(this);
		String params = String.format("city_id=%s", profileTemp.getCityId());
		HTTPREQ.HOT_TOPIC_CONFIG.execute(params, null, handler);
		
	}
	
	private void refreshHotTopics() {
		// Trace with three visible topics: the first creates row one and takes its left cell, the
		// second finds one child and goes on the right with the gap, and the third finds two
		// children and starts row two.
		for (int i=0; i<topicList.size(); i++) {
			HotTopic topic = topicList.get(i);
			// Topics flagged noresult 1 take no cell, so the next topic fills that slot.
			if (topic.getNoresult()==1) continue;
			if (mainLayout.getChildCount() == 0) {
				addTableRowLayout();
			}
			TableRow tablerowtemp = (TableRow) mainLayout.getChildAt(mainLayout.getChildCount() - 1);
			if (tablerowtemp.getChildCount() == 0) {
				addOneTopic(tablerowtemp, topic, false);
			} else if (tablerowtemp.getChildCount() == 1) {
				addOneTopic(tablerowtemp, topic, true);
			} else {
				addTableRowLayout();
				tablerowtemp = (TableRow) mainLayout.getChildAt(mainLayout.getChildCount() - 1);
				addOneTopic(tablerowtemp, topic, false);
			}
			
			// Only the row holding the list's last item gets a 10dp bottom margin, which is
			// written into the params that row was added with.
			if (i == topicList.size()-1) {
				int bottom = DimensionUtil.dipTopx(10, this);
				 
				TableLayout.LayoutParams lp = (TableLayout.LayoutParams)tablerowtemp.getLayoutParams();
				lp.bottomMargin = bottom;
			}
		}
	}
	
	/**
	 * Adds an empty row that is itemSize tall with 10dp top, left and right margins. Two tiles
	 * plus the 10dp gap fill the width: 20 + 330 + 20 + 330 + 20 = 720px at the example numbers,
	 * up to rounding.
	 */
	private void addTableRowLayout() {
		int side= DimensionUtil.dipTopx(10, this);
		int top = DimensionUtil.dipTopx(10, this);
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,itemSize);
		lp.topMargin = top;
		lp.leftMargin = side;
		lp.rightMargin = side;
		mainLayout.addView(new TableRow(this), lp);
	}
	
	/**
	 * isSecond is true for the second cell of a row, which gets the 10dp left gap.
	 */
	private void addOneTopic(TableRow tableRow, HotTopic topic, boolean isSecond) {
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				itemSize,itemSize);
		if (isSecond) {
			lp.leftMargin= DimensionUtil.dipTopx(10, this);
		}
		// Inflated with no parent, so its size comes only from the lp passed to addView below.
		FrameLayout item = (FrameLayout) this.getLayoutInflater().inflate(R.layout.hot_topic_item, null);
		
		ImageView topicImg = (ImageView) item.findViewById(R.id.hot_topic_item_img);

		String coverImgUrl = IMAGESIZE.TOPIC_COVER_IMG.getSpecialSize(topic.getTopic_cover());
		
		int padding = DimensionUtil.dipTopx(15, this);
		// Requests the cover 15dp smaller than the tile side.
		mImageLoader.load(coverImgUrl, topicImg, itemSize - padding);
		
		TextView topicdesc = (TextView) item.findViewById(R.id.hot_topic_item_desc);
		topicdesc.setText(topic.getType_desc());
		
		// The icon is loaded only when the topic names one; otherwise the icon view keeps whatever
		// the layout gives it.
		if (!TextUtils.isEmpty(topic.getIcon())) {
			ImageView icon = (ImageView) item.findViewById(R.id.hot_topic_item_icon);
			mImageLoader.loadStaticResource(topic.getIcon(), icon);
		}
		tableRow.addView(item, lp);
		
		// Only the cover image reacts to taps, and its tag holds the topic that onClick casts
		// back.
		topicImg.setOnClickListener(this);
		topicImg.setTag(topic);
	}

	@Override
	public void onClick(View v) {
		// Each branch tests one type, and a type not listed does nothing. Place and food types
		// open list screens with a type query in the data URI. The talent type opens the user
		// ranking with no URI. Every branch passes the title extra and uses request code
		// result_go_index.
		HotTopic topic = (HotTopic) v.getTag();
		if (TYPE_HOT_WEEK_PLACE.equals(topic.getType())) {
			MobclickAgent.onEvent(this, "ZERG_topic_"+TYPE_HOT_WEEK_PLACE);
			Intent intent = new Intent(this,PlaceListActivity.class);
			String data = String.format("lorvenia://PlaceList?type=%s",
					"week_top_view");
			intent.setData(Uri.parse(data));
			intent.putExtra("title", topic.getType_desc());
			startActivityForResult(intent, R.integer.result_go_index);
		}
		if (TYPE_HOT_WEEK_FOOD.equals(topic.getType())) {
			MobclickAgent.onEvent(this, "ZERG_topic_"+TYPE_HOT_WEEK_FOOD);
			Intent intent = new Intent(this,FoodListActivity.class);
			String data = String.format("lorvenia://FoodList?type=%s",
					"week_hot");
			intent.setData(Uri.parse(data));
			intent.putExtra("title", topic.getType_desc());
			startActivityForResult(intent, R.integer.result_go_index);
		}
		if (TYPE_HOT_ALL_PLACE.equals(topic.getType())) {
			MobclickAgent.onEvent(this, "ZERG_topic_"+TYPE_HOT_ALL_PLACE);
			Intent intent = new Intent(this,PlaceListActivity.class);
			String data = String.format("lorvenia://PlaceList?type=%s",
					"all_top_view");
			intent.setData(Uri.parse(data));
			intent.putExtra("title", topic.getType_desc());
			startActivityForResult(intent, R.integer.result_go_index);
		}
		if (TYPE_HOT_ALL_FOOD.equals(topic.getType())) {
			MobclickAgent.onEvent(this, "ZERG_topic_"+TYPE_HOT_ALL_FOOD);
			Intent intent = new Intent(this,FoodListActivity.class);
			String data = String.format("lorvenia://FoodList?type=%s",
					"all_hot");
			intent.setData(Uri.parse(data));
			intent.putExtra("title", topic.getType_desc());
			startActivityForResult(intent, R.integer.result_go_index);
		}
		
		if (TYPE_HOT_TALENT.equals(topic.getType())) {
			MobclickAgent.onEvent(this, "ZERG_topic_"+TYPE_HOT_TALENT);
			Intent intent = new Intent(this,UserTopActivity.class);
			intent.putExtra("title", topic.getType_desc());
			startActivityForResult(intent, R.integer.result_go_index);
		}
	}
}
