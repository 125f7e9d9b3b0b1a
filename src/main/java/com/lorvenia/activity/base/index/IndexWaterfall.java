/*
 * Builds a two-column picture waterfall inside an activity for one WATER_FALL feed, loads it page
 * by page from the server, and keeps image memory bounded while the user scrolls. Construction
 * runs init, which sizes the columns and finds this feed's scroll view and container, then
 * showLayout, which adds the column layouts and requests the first page. Each response is parsed
 * into pictures, and each picture becomes a FlowView that holds the IncomingHandler. When a what 1
 * message arrives with one of these views, it is placed in the shortest column and its bottom y is
 * recorded in pin_mark. The scroll listener compares those recorded bottoms with the scroll offset
 * to reload or recycle item images, and fetches the next page when the bottom is reached.
 */
package com.lorvenia.activity.base.index;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.AdvancedSearchActivity;
import com.lorvenia.activity.FoodListActivity;
import com.lorvenia.activity.HotTopicActivity;
import com.lorvenia.activity.ProfileInfoActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.enums.WATER_FALL;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.FriendFeedPic;
import com.lorvenia.pojo.IndexPicture;
import com.lorvenia.pojo.WaterFallPicInterface;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.UIUtil;
import com.lorvenia.util.URLEncodeUtils;
import com.lorvenia.widget.FlowTag;
import com.lorvenia.widget.FlowView;
import com.lorvenia.widget.view.LazyScrollView;
import com.welvotro.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the click listener for item avatars and the no-result buttons, and onClick
 * dispatches on the view id.
 */
public class IndexWaterfall implements View.OnClickListener {
	private static final String TAG = IndexWaterfall.class.getSimpleName();
	private static final String FLOWVIEW_TAG = FlowView.class.getSimpleName();
	private Activity activity;
	private WATER_FALL currentEnum;
	private ArrayList<LinearLayout> waterfall_items;
	private int column_count = 2; // 栏目数
	/**
	 * Running bottom of each column in pixels, including each item's bottom margin; the smallest
	 * entry decides where the next item goes.
	 */
	private int[] column_height; // 栏目底部高度
	private int item_width; // 元素宽度
	private int item_picdesc_width;
	/**
	 * Starts at 30 until a response replaces it. Zero marks the end of the list and stops further
	 * requests; it is set when a page comes back empty or past the total.
	 */
	private int page_total = 30; // 总页数
	/**
	 * Sent as page= in the request and advanced after every response, even an empty one.
	 */
	private int current_page = 1; // 当前页
	private int item_bottom_margin = 6; // 元素Y轴间隔
	private int item_padding = 0; //item_containner padding
	private int itemExaSpaceHeight = 40;      //item除图片之外带（留了一些空隙）
	private int itemHorizontalSpace = 10;
	private int item_picdesc_margin = 4;
	private int item_stubview_space = 6;
	/**
	 * Count of pictures added so far across all pages; it becomes the FlowView id, so ids start at
	 * 1.
	 */
	private int loaded_count = 0; // 读取数量
	private ArrayList<WaterFallPicInterface> piclist; // 图集对象
	/**
	 * Per column, maps an item's line index to the column bottom just after that item, which is
	 * the item's bottom edge plus its margin.
	 */
	private SparseIntArray[] pin_mark; // 每个元素Y坐标
	/**
	 * Line index of the last item added in each column. It matches the item's child position in
	 * that column's layout.
	 */
	private int[] lineIndex; // 行索引
	/**
	 * First item in each column whose image is kept loaded; starts at 0.
	 */
	private int[] topIndex;
	/**
	 * Last item in each column whose image is kept loaded; every newly placed item becomes the new
	 * value.
	 */
	private int[] bottomIndex;
	/**
	 * Refreshed from the scroll view's measured height on every auto scroll event.
	 */
	private int scroll_height; // 可视区域高度
	private LinearLayout waterfall_container;
	private LazyScrollView waterfall_scroll;
	/**
	 * True from the start of a request until onMSXFinish, so onBottom cannot start a second
	 * request meanwhile.
	 */
	private boolean requestProcessing; // 滚动加载处理
	private ProgressBar loadingView;
	private TextView suggestView;
	private OnWaterfallScollListener wfScrollListener;
	private FlowView.WaterFallItemOnClickListener itemClick;
	private IncomingHandler handler;
	/**
	 * Set only by the search constructor and read only when building the SEARCH_FOOD URL;
	 * otherwise it stays null.
	 */
	private String searchFoodkey;  //搜索关键字，只有搜索需要使用

	/**
	 * @param activity
	 * @param enum_
	 * @param itemClick
	 */
	public IndexWaterfall(Activity activity, WATER_FALL enum_,FlowView.WaterFallItemOnClickListener itemClick) {
		// Order matters: showLayout uses the container, scroll view and item_width that init sets,
		// and then starts the first request.
		init(activity, enum_, itemClick);
		showLayout();
	}
	
	/**
	 * 搜索食物构造瀑布流
	 * @param activity
	 * @param enum_
	 * @param itemClick
	 * @param searchKey
	 */
	public IndexWaterfall(Activity activity, WATER_FALL enum_,FlowView.WaterFallItemOnClickListener itemClick,String searchKey) {
		init(activity, enum_, itemClick);
		// Assigned before showLayout, because the first request made there builds the search URL
		// from this key.
		this.searchFoodkey = searchKey;
		showLayout();
	}
	
	static class IncomingHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the waterfall reachable; a message that
         * arrives after it is collected is dropped.
         */
        private final WeakReference<IndexWaterfall> mIndexWaterfallRef; 

        IncomingHandler(IndexWaterfall mIndexWaterfall) { 
        	mIndexWaterfallRef = new WeakReference<IndexWaterfall>(mIndexWaterfall); 
        }
        
        @Override 
        public void handleMessage(Message msg) { 
        	IndexWaterfall mIndexWaterfall = mIndexWaterfallRef.get(); 
        	if(mIndexWaterfall != null){
        		mIndexWaterfall.processHandleMsg(msg);
        	}
        }
    }
	
	/**
	 * @param msg
	 */
	private void processHandleMsg(Message msg){
		// Only what 1 is handled: obj must be the FlowView and arg2 its image height in pixels.
		if (msg.what == 1) {
			FlowView v = (FlowView)msg.obj;			
			v.setTag(FLOWVIEW_TAG);
			int h = msg.arg2;
			// Picks the shortest column; ties go to the lower index, so the very first item lands
			// in column 0.
			int columnIndex = GetMinValue(column_height);			
			v.setWaterFallItemClickListener(itemClick);
			int itemHeight = getItemView(v, h, columnIndex);
			// Zero means there were no column layouts, so the column bookkeeping is skipped and
			// the view is not reloaded.
			if(itemHeight!=0){
				// Example: column bottoms {500, 420}, an item height of 300 and a 12 px margin put
				// the item in column 1. That column's bottom becomes 732, which is stored in
				// pin_mark[1] under the item's new line index.
				column_height[columnIndex] += (itemHeight+DimensionUtil.dipTopx(item_bottom_margin, activity));
				lineIndex[columnIndex]++;
				pin_mark[columnIndex].put(lineIndex[columnIndex], column_height[columnIndex]);
				bottomIndex[columnIndex] = lineIndex[columnIndex];
				v.Reload();
			}
		}
	}
	
	
	/**
	 * @param activity
	 * @param enum_
	 * @param itemClick
	 */
	private void init(Activity activity,WATER_FALL enum_,FlowView.WaterFallItemOnClickListener itemClick){
		handler = new IncomingHandler(this); 
		currentEnum = enum_;    			
		this.itemClick = itemClick;
		this.activity = activity;
		// Width per column leaves three horizontal gaps for two columns: one left of each column
		// and one at the right edge. Example: with a 720 px screen and dipTopx(10) at 20 px, (720
		// - 60) / 2 = 330 px.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		//计算栏的宽度
		item_width = (dm.widthPixels - 
				DimensionUtil.dipTopx(itemHorizontalSpace,activity)*(column_count+1))/ column_count;
		// The description text is narrower by padding plus margin on both sides; at the same
		// density that is 330 - 16 = 314 px.
		item_picdesc_width = 
				item_width-DimensionUtil.dipTopx((item_padding+item_picdesc_margin)*2, activity);
		piclist = new ArrayList<WaterFallPicInterface>();
		column_height = new int[column_count];
		pin_mark = new SparseIntArray[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];		
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new SparseIntArray();
		}
		// These lookups assume the activity's content holds these ids, since loadingView is used
		// without a null check. It stays hidden until onBottom shows it.
		loadingView = (ProgressBar)this.activity.findViewById(R.id.waterfall_loading_view);
		loadingView.setVisibility(View.GONE);
		//设置温馨提示tips中的view
		suggestView = (TextView)activity.findViewById(R.id.waterfall_suggest_tips);
		// Each feed type has its own scroll view and container ids; only the week and month best
		// feeds share a pair.
		switch (currentEnum) {
		case NEARBY_FOOD:
			waterfall_scroll = (LazyScrollView) this.activity.findViewById(R.id.waterfall_nearbyfood_scroll);
			waterfall_container = (LinearLayout) this.activity.findViewById(R.id.waterfall_nearbyfood_container);
			break;
		case WEEK_BEST_FOOD:
		case MONTH_BEST_FOOD:
			waterfall_scroll = (LazyScrollView) this.activity.findViewById(R.id.waterfall_hotfood_scroll);
			waterfall_container = (LinearLayout) this.activity.findViewById(R.id.waterfall_hotfood_container);
			break;
		case LAST_FOOD:
			waterfall_scroll = (LazyScrollView) this.activity.findViewById(R.id.waterfall_lastfood_scroll);
			waterfall_container = (LinearLayout) this.activity.findViewById(R.id.waterfall_lastfood_container);
			break;
		case LIKE_MOST:
			waterfall_scroll = (LazyScrollView) this.activity.findViewById(R.id.waterfall_like_most_scroll);
			waterfall_container = (LinearLayout) this.activity.findViewById(R.id.waterfall_like_most_container);
			break;
		case FRIENDS_FEED:
			waterfall_scroll = (LazyScrollView) this.activity.findViewById(R.id.waterfall_friends_feed_scroll);
			waterfall_container = (LinearLayout) this.activity.findViewById(R.id.waterfall_friends_feed_container);
			break;
			
		case SEARCH_FOOD:
			waterfall_scroll = (LazyScrollView) this.activity.findViewById(R.id.waterfall_search_food_scroll);
			waterfall_container = (LinearLayout) this.activity.findViewById(R.id.waterfall_search_food_container);
			break;
			
		case WEEK_MAGZINE:
			waterfall_scroll = (LazyScrollView) this.activity.findViewById(R.id.waterfall_week_magzine_scroll);
			waterfall_container = (LinearLayout) this.activity.findViewById(R.id.waterfall_week_magzine_container);
			break;
		}
		// Scroll events drive paging and recycling only when both views were found.
		if(waterfall_scroll!=null && waterfall_container!=null){
			waterfall_scroll.setOnScrollListener(mOnScrollListener);
		}
	}
	
	/**
	 * 设置滑动监听事件
	 * @param wfScrollListener OnWaterfallScollListener
	 */
	public void setWFScrollListener(OnWaterfallScollListener wfScrollListener) {
		this.wfScrollListener = wfScrollListener;
	}

	LazyScrollView.OnScrollListener mOnScrollListener = new LazyScrollView.OnScrollListener() {
		@Override
		public void onTop() {
		}

		@Override
		public void onScroll() {
		}

		@Override
		public void onBottom() {
			// Skipped while a page request is in flight, so hitting the bottom repeatedly still
			// sends one request at a time.
			if (!requestProcessing) {
				loadingView.setVisibility(View.VISIBLE);
				getPiclistByPage();
			}
		}

		@Override
		public void onAutoScroll(int l, int t, int oldl, int oldt) {
			scroll_height = waterfall_scroll.getMeasuredHeight();
			// t above oldt means moving toward later items. Either direction notifies the listener
			// only for a jump of more than 30 px.
			if (t > oldt) {
				if(wfScrollListener!=null && (t-oldt)>30){
					wfScrollListener.onWfScrollDown();
				}
				// Recycling starts only beyond two screen heights of offset; nearer the top, every
				// image stays as loaded. At most one item per column is reloaded and one recycled
				// per event.
				if (t > scroll_height * 2) {
					for (int i = 0; i < column_count; i++) {
						LinearLayout columLayout = waterfall_items.get(i);
						// The candidate is the item just below the loaded window, clamped to the
						// last added line. It is reloaded once its bottom is within three screens
						// below the offset; for example, a screen of 800 and t of 2000 give a
						// limit of 4400.
						if (pin_mark[i].get(Math.min(bottomIndex[i]+1, lineIndex[i])) <= (scroll_height*3)+t) {
							View flowview = columLayout.getChildAt(Math.min(bottomIndex[i]+1, lineIndex[i]))
									.findViewWithTag(FLOWVIEW_TAG);
							if(flowview instanceof FlowView){
								((FlowView) flowview).Reload();																	
							}
							bottomIndex[i] = Math.min(bottomIndex[i]+1,lineIndex[i]);
						}
						// The top item is recycled once its bottom is more than two screens above
						// the offset, e.g. below 400 with a screen of 800 and t of 2000. The
						// window then starts one item lower.
						if (pin_mark[i].get(topIndex[i]) < t - (scroll_height * 2)) {
							int topindex = topIndex[i];
							topIndex[i] += 1;
							View flowview = columLayout.getChildAt(topindex).findViewWithTag(FLOWVIEW_TAG);
							if(flowview instanceof FlowView){
								((FlowView) flowview).recycle();								
							}
						}
					}
				}
			} else {
				if(wfScrollListener!=null && (oldt-t)>30){
					wfScrollListener.onWfScrollUp();
				}
				if (t > scroll_height * 2) {
					for (int i = 0; i < column_count; i++) {
						LinearLayout columLayout = waterfall_items.get(i);
						// When scrolling up, the window is mirrored: the bottom item is released
						// once its bottom is more than three screens below the offset, and the
						// window shrinks by one.
						if (pin_mark[i].get(bottomIndex[i]) > (scroll_height*3)+t) {
							View flowview = columLayout.getChildAt(bottomIndex[i]).findViewWithTag(FLOWVIEW_TAG);
							if(flowview instanceof FlowView){
								((FlowView) flowview).recycle();		
							}
							bottomIndex[i]--;
						}
						if (pin_mark[i].get(Math.max(topIndex[i]-1,0)) >= t- (scroll_height * 2)) {
							View flowview = columLayout.getChildAt(Math.max(topIndex[i]-1,0)).findViewWithTag(FLOWVIEW_TAG);
							if(flowview instanceof FlowView){
								((FlowView) flowview).Reload();																	
							}
							topIndex[i] = Math.max(topIndex[i]-1,0);
						}
					}
				}
			}
		}
	};

	// Built per request, once init has set activity; a field initializer would run before it.
	private MSXJsonHttpResponseHandler pageNexthandler() { return new MSXJsonHttpResponseHandler(this.activity) {
		@Override
		protected void onMSXSuccess(JSONObject response) {
			refreshPicListOver(response);
		}

		@Override
		protected void onMSXFinish() {
			// Clearing the flag here lets the next onBottom start a request; the loading view and
			// the shared loading dialog are hidden as well.
			requestProcessing = false;
			loadingView.setVisibility(View.INVISIBLE);
			UIUtil.dismissMSXDialog(activity, R.id.index_loading_dialog);
		}
	}; }

	/**
	 * 生成单个瀑布流元素并加入栏目，返回元素高度
	 */
	private int getItemView(FlowView v,int h, int columnIndex) {
		// Returns 0 when there are no column layouts, for example after destory emptied them;
		// processHandleMsg treats 0 as not placed.
		if(waterfall_items.size()==0){
			return 0;
		}
		LinearLayout columLayout = waterfall_items.get(columnIndex);
		LinearLayout flowItem = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.index_waterfallitem, null);
		
		//底部留白
		LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DimensionUtil.dipTopx(itemExaSpaceHeight,activity)+h);
		// The height so far is the image height h plus a fixed 40 dip. This bottom margin lies
		// outside that height, so processHandleMsg adds it to the column bottom on its own.
		itemParam.bottomMargin = DimensionUtil.dipTopx(item_bottom_margin,activity);
		// The FlowView is inserted first, above the inflated text rows.
		flowItem.addView(v, 0);
		WaterFallPicInterface pic = v.getFlowTag().getPic();

		TextView usernameText = (TextView) flowItem.findViewById(R.id.waterfall_username);
		TextView placenameText = (TextView) flowItem.findViewById(R.id.waterfall_placename);
		TextView infoFromText = (TextView) flowItem.findViewById(R.id.waterfall_infofrom);
		usernameText.setText(pic.getUser_name());		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// The place line reads city@place. When a city exists, only its characters are red; a
		// four-letter city, for example, colors range 0 to 4.
		ssb.append(String.format("%s@%s", pic.getCity_name(),pic.getPlace_name()));
		//城市名着色
		if(!TextUtils.isEmpty(pic.getCity_name())){
			ssb.setSpan(
					new ForegroundColorSpan(activity.getResources().getColor(R.color.red)),
					0, 
					pic.getCity_name().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		placenameText.setText(ssb);
		infoFromText.setText(pic.getInfoFromDesc());
		// The same builder is reused for the description, so its text and spans are cleared first.
		ssb.clear();
		ssb.clearSpans();

		TextView picdescText = (TextView) flowItem
				.findViewById(R.id.waterfall_pic_desc);
		// The description is the food name, then the price if above zero, then a newline and the
		// description with blanks replaced by CommonUtil. Only the food name is red.
		ssb.append(pic.getFood_name());
		if(pic.getFood_price()>0){
			ssb.append(String.format("  %s元",pic.getFood_price()));
		}
		if(!TextUtils.isEmpty(pic.getFoodDescription())){
			ssb.append("\n");
			ssb.append(CommonUtil.replaceBlank(pic.getFoodDescription()));
		}
		ssb.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(R.color.red)),
				0, 
				pic.getFood_name().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		picdescText.setText(ssb);
		
		//在这里计算picdescText高度
		picdescText.measure(MeasureSpec.makeMeasureSpec(item_picdesc_width,
				MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(picdescText.getHeight(),
				MeasureSpec.UNSPECIFIED));
		// Measured at most item_picdesc_width wide with unbounded height, so each wrapped line of
		// a long description adds to the item height.
		itemParam.height += picdescText.getMeasuredHeight();
				
		//用户头像展示
		ImageView userImage = (ImageView) flowItem.findViewById(R.id.index_waterfallitem_userimg);
		// An empty avatar URL falls back to the default image. Otherwise the URL is converted to
		// the sized variant and loaded at the view's layout width.
		if(TextUtils.isEmpty(pic.getUser_image())){
			userImage.setImageResource(R.drawable.default_avatar);
		}else{
			String userImgUrl = IMAGESIZE.FOODDETAIL_TOP_USER_PIC.getSpecialSize(pic.getUser_image());
			int imgSize = userImage.getLayoutParams().width;
			LoaderConstant.getInstance(activity).load(userImgUrl, userImage, imgSize);			
		}
		// The user id is kept on the avatar's tag and read back in onClick.
		userImage.setTag(pic.getUser_id());
		userImage.setOnClickListener(this);
		
		// Height of the feed-specific stub row. It stays 0 for a hot, search or magazine item with
		// no counts.
		int stub_height = 0;
		switch (currentEnum) {
			case NEARBY_FOOD:			//附近最新
				ViewStub stub_n = (ViewStub) flowItem.findViewById(R.id.waterfall_nearby_desc);
				stub_n.inflate();
				TextView distance = (TextView)flowItem.findViewById(R.id.waterfall_nearby_distance);
				distance.setVisibility(View.VISIBLE);
				distance.setText(pic.getDistanceDesc());
				LinearLayout.LayoutParams paramDistance = 
					(LinearLayout.LayoutParams)distance.getLayoutParams();
				paramDistance.rightMargin = 
					DimensionUtil.dipTopx(item_stubview_space,activity);
				//接下来的是展示一些公共 图像
				genItemStubDescView(pic, flowItem);
				//在这里计算distance高度,只需要测量一次
				distance.measure(MeasureSpec.makeMeasureSpec(item_width,MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(distance.getHeight(), MeasureSpec.UNSPECIFIED));
				stub_height = distance.getMeasuredHeight();
				break;
			case WEEK_BEST_FOOD:				//本周热点
			case MONTH_BEST_FOOD:				//本月热点
			case LIKE_MOST:			//最喜欢
			case SEARCH_FOOD:       //搜索
			case WEEK_MAGZINE:          //杂志
				ViewStub stub_h = (ViewStub) flowItem.findViewById(R.id.waterfall_hot_and_search_food_desc);
				stub_h.inflate();
				//接下来的是展示一些公共 图像
				genItemStubDescView(pic, flowItem);
				// With no comment, view or want counts, none of the count views is shown, so this
				// row adds no height.
				if(pic.getComment_count()<=0 && pic.getPv_count()<=0 && pic.getWant_it_total()<=0 ){
					break;
				}
				LinearLayout descViewLayout = (LinearLayout)flowItem.findViewById(R.id.index_waterfallitem_hot_layout);
				descViewLayout.measure(MeasureSpec.makeMeasureSpec(item_width,MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(descViewLayout.getHeight(), MeasureSpec.UNSPECIFIED));
				stub_height = descViewLayout.getMeasuredHeight();				
				break;
			case LAST_FOOD:				//最新晒图
			case FRIENDS_FEED:			//朋友饭物
				ViewStub stub_l = (ViewStub) flowItem.findViewById(R.id.waterfall_last_and_friends_feed_desc);
				stub_l.inflate();
				TextView pubtime_l = (TextView)flowItem.findViewById(R.id.waterfall_pubtime);
				pubtime_l.setVisibility(View.VISIBLE);
				pubtime_l.setText(pic.getPublish_time());
				LinearLayout.LayoutParams param = 
					(LinearLayout.LayoutParams)pubtime_l.getLayoutParams();
				param.rightMargin = 
					DimensionUtil.dipTopx(item_stubview_space,activity);
				//接下来的是展示一些公共 图像
				genItemStubDescView(pic, flowItem);
				//在这里计算pubtime_l高度，只需要测量一次
				pubtime_l.measure(MeasureSpec.makeMeasureSpec(item_width,MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(pubtime_l.getHeight(), MeasureSpec.UNSPECIFIED));
				stub_height = pubtime_l.getMeasuredHeight();
				break;
		}
		//将人气元素高度计算进来
		itemParam.height += stub_height;
		//加上上下 padding、图片边框及额外留白
		itemParam.height += DimensionUtil.dipTopx(item_padding*2+1+8,activity);
		// Example of the final height, at 20 px per 10 dip: 80 (40 dip) + h 300 + text 60 + stub
		// 30 + 18 (9 dip) = 488 px. This value is returned for the column bookkeeping.
		columLayout.addView(flowItem, itemParam);
		waterfall_scroll.requestLayout();
		return itemParam.height;
	}
	
	/**
	 * 生成Item展现底部数据
	 * @param pic
	 * @param flowItem
	 */
	private void genItemStubDescView(WaterFallPicInterface pic,LinearLayout flowItem){
		// Each count view is made visible only when its value is above zero; the comment count
		// comes last and gets no right margin.
		TextView favcount_h = (TextView)flowItem.findViewById(R.id.waterfall_favcount);
		if(pic.getWant_it_total()>0){
			favcount_h.setText(String.valueOf(pic.getWant_it_total()));
			favcount_h.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams param = 
				(LinearLayout.LayoutParams)favcount_h.getLayoutParams();
			param.rightMargin = 
				DimensionUtil.dipTopx(item_stubview_space,activity);
		}
		TextView pvcount_h = (TextView)flowItem.findViewById(R.id.waterfall_pv_count);
		if(pic.getPv_count()>0){
			LinearLayout.LayoutParams param = 
				(LinearLayout.LayoutParams)pvcount_h.getLayoutParams();
			param.rightMargin = 
				DimensionUtil.dipTopx(item_stubview_space,activity);
			pvcount_h.setText(String.valueOf(pic.getPv_count()));
			pvcount_h.setVisibility(View.VISIBLE);
		}
		TextView commentcount_h = (TextView)flowItem.findViewById(R.id.waterfall_comment_count);
		if(pic.getComment_count()>0){
			commentcount_h.setText(String.valueOf(pic.getComment_count()));
			commentcount_h.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 释放瀑布流
	 */
	public void destory(){
		// Does nothing when init found no container. column_height, the index arrays and the page
		// counters are not reset here.
		if(waterfall_container!=null){
			waterfall_container.removeAllViews(); // 清空所有view
			waterfall_items.clear();
			piclist.clear();
			for (SparseIntArray item:pin_mark) {
				item.clear();
			}
		}
	}

	/**
	 * 初始化图片容器（LineLayoutLayout ）
	 */
	public void showLayout() {
		// Unlike init, this uses the container and scroll view without null checks. It clears the
		// old items, adds column_count vertical columns of item_width, each with a top margin and
		// a left gap, and then requests the page in current_page.
		waterfall_container.removeAllViews(); // 清空所有view
		waterfall_scroll.getView();
		waterfall_items = new ArrayList<LinearLayout>();
		for (int i = 0; i < column_count; i++) { // 循环N栏目
			LinearLayout itemLayout = new LinearLayout(activity);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParam.topMargin = DimensionUtil.dipTopx(item_bottom_margin,activity);
			itemParam.leftMargin = DimensionUtil.dipTopx(itemHorizontalSpace,activity);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}
		getPiclistByPage();
	}
	
	/**
	 * 获取每个url
	 * @return
	 */
	private String getRequrl(){
		// Returns the path and query for the HTTPREQ call. Each feed adds its own parameters, and
		// all of them end with &page= and the current page number.
		ProfileConstant profile = ProfileConstant.getInstance(activity);
		StringBuffer sb = new StringBuffer();
		switch (currentEnum) {
		 case NEARBY_FOOD:
			sb.append("nearby/");
			sb.append("correct_offset=0");
			sb.append("&lat="+profile.getLat());
			sb.append("&lng="+profile.getLng());
			break;
		 case WEEK_BEST_FOOD:
			sb.append("best_week/");
			sb.append("city_id="+profile.getCityId());
			sb.append("&session_id="+profile.getSessionid());
			sb.append("&lat="+profile.getLat());
			sb.append("&lng="+profile.getLng());
			break;
		 case MONTH_BEST_FOOD:
			sb.append("best/");
			sb.append("city_id="+profile.getCityId());
			sb.append("&session_id="+profile.getSessionid());
			sb.append("&lat="+profile.getLat());
			sb.append("&lng="+profile.getLng());
			break;
		 case LAST_FOOD:
			sb.append("last/");
			sb.append("city_id="+profile.getCityId());
			sb.append("&session_id="+profile.getSessionid());
			sb.append("&lat="+profile.getLat());
			sb.append("&lng="+profile.getLng());
			break;
		 case LIKE_MOST:
			sb.append("like_most/");
			sb.append("city_id="+profile.getCityId());
			sb.append("&session_id="+profile.getSessionid());
			sb.append("&lat="+profile.getLat());
			sb.append("&lng="+profile.getLng());
			break;
		 case FRIENDS_FEED:
			sb.append("session_id="+profile.getSessionid());
			break;
		 case SEARCH_FOOD:
			sb.append("get_picture_by_city_food/");
			sb.append("city_id="+profile.getCityId());
			// The search key is URL-encoded before it goes into the query.
			sb.append("&food_name="+URLEncodeUtils.encodeURL(searchFoodkey));
		 	break;
		 case WEEK_MAGZINE:
			sb.append("session_id="+profile.getSessionid());
			// WEEK_MAGZINE needs the activity to be a FoodListActivity; otherwise this cast
			// throws.
			sb.append("&foodzine_id="+((FoodListActivity) activity).getFoodzineId());
		 	break;
		}
		sb.append("&page="+current_page);
		return sb.toString();
	}
	
	/**
	 * 获取图片集
	 */
	private void getPiclistByPage() {
		// A page_total of 0 marks the end of the list: no request is sent and the loading view is
		// hidden.
		if (page_total==0) { // 超出默认停止请求
			loadingView.setVisibility(View.INVISIBLE);
		} else {
			requestProcessing = true;
			// The friends feed and the weekly magazine use their own request types, and every
			// other feed shares INDEX_PIC_LIST. Each request gets a freshly built response
			// handler.
			if(currentEnum.name().equals(WATER_FALL.FRIENDS_FEED.name())){
				//如果是朋友饭物
				HTTPREQ.INDEX_PIC_LIST_FREIENDS_FEED.execute(getRequrl(),
						null,pageNexthandler());
			}else if(currentEnum.name().equals(WATER_FALL.WEEK_MAGZINE.name())){
				HTTPREQ.FOODZINE_WEEKLY_DETAIL.execute(getRequrl(),
						null,pageNexthandler());
			}else{
				HTTPREQ.INDEX_PIC_LIST.execute(getRequrl(),
						null,pageNexthandler());
			}
		}
	}
	
	
	/**
	 * 显示 附近最新没有餐厅的时候 提示
	 */
	private void showNearbyNoRes(){
		//设置显示布局
		ViewGroup viewGroup = (ViewGroup)activity.findViewById(R.id.waterfall_food_list_layout);
		// The tip appears only if the list layout and its uninflated stub are both found. An
		// inflated ViewStub leaves the hierarchy, so a later call finds no stub and does nothing.
		if(viewGroup!=null){
			ViewStub tipview = (ViewStub)viewGroup.findViewById(R.id.index_piclist_common_nores);
			if(tipview!=null){
				tipview.inflate();
				Button noresBtn1 = (Button)viewGroup.findViewById(R.id.index_nearby_nores_btn1);
				// The first button is hidden and the second gets the search background; buttons
				// two and three are routed through onClick.
				noresBtn1.setVisibility(View.INVISIBLE);
				Button noresBtn2 = (Button)viewGroup.findViewById(R.id.index_nearby_nores_btn2);
				Button noresBtn3 = (Button)viewGroup.findViewById(R.id.index_nearby_nores_btn3);
				noresBtn2.setBackgroundResource(R.drawable.nores_search_btn);
				noresBtn2.setOnClickListener(this);
				noresBtn3.setOnClickListener(this);
			}
		}
	}

	/**
	 * 图片加载完毕更新数据
	 */
	@SuppressWarnings("unchecked")
	private void refreshPicListOver(final JSONObject response) {
		String result = response.optString("result");
		List<WaterFallPicInterface> templist;
		Type type;
		switch (currentEnum) {
		  case FRIENDS_FEED:
				type = new TypeToken<List<FriendFeedPic>>() {
				}.getType();
				break;
		  default:
				// Only the non-friend feeds read page_total from the response; the friends feed
				// keeps its current value.
				page_total = response.optInt("page_total");
				type = new TypeToken<List<IndexPicture>>() {
				}.getType();
				break;
		}
		// Parses the result string as a JSON array of the feed's picture type.
		templist = new Gson().fromJson(result, type);
		// Items are added only when the list is non-empty and, except for the friends feed, the
		// current page is within page_total. For example, page_total 3 with current_page 4 falls
		// to the else branch even when items came back.
		if (templist.size() != 0 && ((currentEnum == WATER_FALL.FRIENDS_FEED ? true:current_page<=page_total))) {
			piclist.addAll(templist);
			AddItemToContainer(templist);
		}else{
			// Ends the list. An empty first page shows the no-result view (a separate layout for
			// nearby), while later pages show the no-more tip.
			page_total = 0;
			if(current_page>1){
				suggestView.setVisibility(View.VISIBLE);
				suggestView.setText(R.string.common_no_more_res);
			}else{
				//附近最新单独处理
				if(currentEnum == WATER_FALL.NEARBY_FOOD){
					waterfall_scroll.setVisibility(View.GONE);
					showNearbyNoRes();
				}else{
					//显示没有搜索内容
					suggestView.setVisibility(View.VISIBLE);
				}
			}
		}
		// Advanced after every response, so the next onBottom asks for the following page; every
		// third page also calls System.gc.
		current_page++;
		if (current_page%3==0) {
			System.gc();
		}
	}
	
	/**
	 * 加进图片到容器
	 * 
	 * @param list
	 */
	private void AddItemToContainer(List<WaterFallPicInterface> list) {
		// loaded_count gives each picture a unique id across pages. rowIndex is ceil(count /
		// columns), so the fifth picture is row 3.
		for (WaterFallPicInterface pic : list) {
			loaded_count++;
			int rowIndex = (int) Math.ceil(loaded_count / (double) column_count);
			AddImage(pic, rowIndex, loaded_count);
		}
	}

	/**
	 * 添加单个图片
	 */
	private void AddImage(WaterFallPicInterface pic, int rowIndex, int id) {
		// Nothing is placed here. Each FlowView carries the handler, and its column position is
		// decided when a what 1 message with the view reaches processHandleMsg.
		FlowView item = new FlowView(activity);
		item.setId(id);
		item.setViewHandler(handler);
		FlowTag param = new FlowTag();
		param.setFlowId(id);
		param.setPic(pic);
		// The image width excludes the item padding on both sides; with item_padding at 0 it
		// equals item_width.
		param.setItemWidth(item_width-
				DimensionUtil.dipTopx(item_padding*2, activity));
		item.setFlowTag(param);
		item.addToLayout();
	}

	/**
	 * 获取最小值Index(int)
	 */
	private int GetMinValue(int[] array) {
		// A strict less-than keeps the first minimum, so {300, 300} gives 0 and {300, 250} gives
		// 1. An empty array returns 0.
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i)
			if (array[i] < array[m])
				m = i;

		return m;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Handles the two no-result buttons from showNearbyNoRes and the item avatars registered
		// in getItemView.
		switch(v.getId()){
        case R.id.index_nearby_nores_btn2:
        	//更改搜索范围
        	intent = new Intent(activity,AdvancedSearchActivity.class);
			activity.startActivityForResult(intent, R.integer.result_go_index);			
			break;
		case R.id.index_nearby_nores_btn3:
			//去往本周热点
			intent = new Intent(activity,HotTopicActivity.class);
			activity.startActivityForResult(intent, R.integer.result_go_index);		
			break;
		case R.id.index_waterfallitem_userimg:			
			//如果为自己，则不需要跳转到自己信息
			String uidStr = String.valueOf(v.getTag());
			if(!ProfileConstant.getInstance(activity).isUself(uidStr)){
				intent = new Intent(activity, ProfileInfoActivity.class);
				String data = String.format("lorvenia://ProfileInfo?uid=%s", uidStr);
				intent.setData(Uri.parse(data));
				activity.startActivityForResult(intent, R.integer.result_go_index);
			}
			break;
		}
	}

	/**
	 * Receives the scroll direction from onAutoScroll, fired only for a move of more than 30 px in
	 * that direction.
	 */
	public interface OnWaterfallScollListener {
		public void onWfScrollUp();
		public void onWfScrollDown();
	}
}
