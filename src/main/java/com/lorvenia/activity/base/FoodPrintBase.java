/*
 * Shows a user's footprint history as a three-column grid inside a lazily scrolling view. The
 * server returns pages of days. Each day becomes a red date card followed by its pictures and
 * padded with blank fillers to a full row. Each cell is a GridFlowView that reports its laid-out
 * height back through IncomingHandler, and processHandleMsg then places it in the currently
 * shortest column. Scrolling to the bottom requests the next page, which starts from the date of
 * the last day received. onAutoScroll reloads or recycles cell images as they move within or
 * beyond a few screen heights. The constructor must be followed by showLayout before anything is
 * displayed.
 */
package com.lorvenia.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.enums.TEXT_DRAW_DIRECT;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.FootPrint;
import com.lorvenia.pojo.FootPrintSimplePic;
import com.lorvenia.pojo.TinyFood;
import com.lorvenia.pojo.UserBase;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.UIUtil;
import com.lorvenia.widget.FlowView;
import com.lorvenia.widget.GridFlowTag;
import com.lorvenia.widget.GridFlowView;
import com.lorvenia.widget.view.LazyScrollView;
import com.welvotro.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FoodPrintBase implements LazyScrollView.OnScrollListener, FlowView.WaterFallItemOnClickListener,
		View.OnClickListener {

	/**
	 * Set once a page comes back empty; onBottom then stops requesting more.
	 */
	private boolean isover;

	/**
	 * True from the start of a page request until its finish callback, so onBottom cannot start
	 * overlapping requests.
	 */
	private boolean requestProcessing;

	private ArrayList<LinearLayout> waterfall_items;

	private List<FootPrintSimplePic> piclist;

	private LinearLayout waterfall_container;

	private LazyScrollView waterfall_scroll;

	private TextView suggestView;

	private int item_width;

	private int scroll_height;

	private int column_count = 3;// 显示列数

	private int itemHorizontalSpace = 5;// 图片水平之间的间距

	private int item_bottom_margin = 5;// 每个条目间的间隔

	/**
	 * Running pixel height of each column, used to pick the shortest column for the next cell.
	 */
	private int[] column_height;// 用来存储列高度

	/**
	 * Index of the last row placed in each column; -1 means the column is still empty.
	 */
	private int[] lineIndex;// 每列的行索引

	/**
	 * Stores each row's bottom edge, that is the column height after adding that row. Example: two
	 * 300px rows with a 15px margin record 315 and 630.
	 */
	private SparseIntArray[] pin_mark;// pin_mark[列][行]=位置

	private int[] topIndex;// 各列滑出屏幕的起始索引值

	private int[] bottomIndex;// 各列需要显示的起始索引值

	/**
	 * Counts every cell ever created, across all pages, and supplies each cell's view id.
	 */
	private int loaded_count = 0;// 已加载的数据统计

	private IncomingHandler handler;

	private ProgressBar loadingView;

	private LoaderConstant mImageLoader;

	private SimpleDateFormat df;

	private String condDate;

	private static final String FLOWVIEW_TAG = FlowView.class.getSimpleName();

	private UserBase userbase;

	private Activity activity;

	private ProfileConstant profile;

	/**
	 * mImageLoader is taken only from a BaseActivity or BaseMapActivity; any other activity leaves
	 * it null.
	 */
	public FoodPrintBase(Activity mActivity, UserBase userbase) {

		this.userbase = userbase;

		activity = mActivity;

		profile = ProfileConstant.getInstance(activity);

		if (mActivity instanceof BaseActivity) {

			mImageLoader = ((BaseActivity) mActivity).getmImageLoader();

		} else if (mActivity instanceof BaseMapActivity) {

			mImageLoader = ((BaseMapActivity) mActivity).getmImageLoader();

		}

		_init();
	}

	/**
	 * Holds the owner through a WeakReference, so a pending message does not keep a discarded
	 * FoodPrintBase alive; such messages are simply dropped.
	 */
	static class IncomingHandler extends Handler {

		private final WeakReference<FoodPrintBase> mFoodPrintBaseRef;

		IncomingHandler(FoodPrintBase mFoodPrintBase) {

			mFoodPrintBaseRef = new WeakReference<FoodPrintBase>(mFoodPrintBase);

		}

		@Override
		public void handleMessage(Message msg) {

			FoodPrintBase mFoodPrintBase = mFoodPrintBaseRef.get();

			if (mFoodPrintBase != null) {

				mFoodPrintBase.processHandleMsg(msg);
			}

		}
	}

	/**
	 * Message 1 arrives once a cell view knows its height, passed in arg2. Cells are therefore
	 * placed in arrival order into the shortest column, not in list order.
	 */
	private void processHandleMsg(Message msg) {

		switch (msg.what) {

		case 1:

			GridFlowView v = (GridFlowView) msg.obj;

			v.setTag(FLOWVIEW_TAG);

			int h = msg.arg2;

			// Measured before the height is added, so this cell goes to the column that is
			// currently shortest.
			int columnIndex = GetMinValue(column_height);

			v.setWaterFallItemClickListener(this);

			getItemView(v, h, columnIndex);

			column_height[columnIndex] += DimensionUtil.dipTopx(item_bottom_margin, activity) + h;

			lineIndex[columnIndex]++;

			// Records this row's bottom edge for onAutoScroll. bottomIndex is moved to it, so the
			// new row counts as visible.
			pin_mark[columnIndex].put(lineIndex[columnIndex],
					column_height[columnIndex]);
			bottomIndex[columnIndex] = lineIndex[columnIndex];

			v.Reload();

		}
	}

	private void _init() {

		handler = new IncomingHandler(this);
		// Each cell width is the screen width minus four gaps, divided by three. Example: 1080px
		// wide with 15px gaps gives (1080 - 60) / 3 = 340.
		DisplayMetrics dm = activity.getResources()
				.getDisplayMetrics();

		// 计算每个条目的宽度
		item_width = (dm.widthPixels - (column_count + 1)
				* DimensionUtil.dipTopx(itemHorizontalSpace,
						activity))
				/ column_count;

		piclist = new ArrayList<FootPrintSimplePic>();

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

		loadingView = (ProgressBar) activity.findViewById(R.id.waterfall_loading_view);

		loadingView.setVisibility(View.GONE);

		suggestView = (TextView) activity.findViewById(R.id.waterfall_suggest_tips);

		waterfall_scroll = (LazyScrollView) activity.findViewById(R.id.footprint_scroll);

		waterfall_container = (LinearLayout) activity.findViewById(R.id.footprint_container);

		// Scroll callbacks are wired only when both views exist in the activity's layout.
		if (waterfall_scroll != null && waterfall_container != null) {

			waterfall_scroll.setOnScrollListener(this);

		}

	}

	/**
	 * Rebuilds the three empty columns and fills in the header. It also sets df, which getItemView
	 * needs to parse date cards, before requesting the first page.
	 */
	public void showLayout() {

		waterfall_container.removeAllViews();

		waterfall_scroll.getView();

		waterfall_items = new ArrayList<LinearLayout>();

		for (int i = 0; i < column_count; i++) {

			LinearLayout itemLayout = new LinearLayout(activity);

			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			itemParam.topMargin = DimensionUtil.dipTopx(item_bottom_margin,
					activity);

			itemParam.leftMargin = DimensionUtil.dipTopx(itemHorizontalSpace,
					activity);

			itemLayout.setOrientation(LinearLayout.VERTICAL);

			itemLayout.setLayoutParams(itemParam);

			waterfall_items.add(itemLayout);

			waterfall_container.addView(itemLayout);
		}

		initUserBaseInfo();

		Calendar cal = Calendar.getInstance();

		df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

		// The first request asks with tomorrow's date, so that today's entries are included.
		cal.add(Calendar.DATE, 1);

		condDate = df.format(cal.getTime());

		getPiclistByPage();

	}

	/**
	 * Wraps a measured cell in a frame and appends it to the chosen column. It returns without
	 * doing anything if showLayout has not built the columns yet.
	 */
	private void getItemView(GridFlowView v, int h, int columnIndex) {

		if (waterfall_items.size() == 0) {

			return;
		}

		LinearLayout columLayout = waterfall_items.get(columnIndex);

		GridFlowTag tag = v.getGridFlowTag();

		FootPrintSimplePic pic = tag.getGridPic();

		FrameLayout itemLayout = (FrameLayout) activity.getLayoutInflater()
				.inflate(R.layout.user_footprint_item, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				tag.getItemWidth(), tag.getItemHeight());

		params.bottomMargin = DimensionUtil.dipTopx(item_bottom_margin,
				activity);

		itemLayout.setLayoutParams(params);

		// Tweet id -2 marks a blank filler cell, -1 a day's date card, and anything else a real
		// picture.
		if (pic.getTweet_id() == -2) {

			itemLayout.setBackgroundResource(R.color.footprint_black);

			itemLayout.removeAllViews();

		} else if (pic.getTweet_id() == -1) {

			itemLayout.setBackgroundResource(R.color.red);

			TextView dayofmonthT = (TextView) itemLayout.findViewById(R.id.footprint_item_dayofmonth);

			TextView yearT = (TextView) itemLayout.findViewById(R.id.footprint_item_year);

			TextView foodCountT = (TextView) itemLayout.findViewById(R.id.footprint_item_foodcount);

			foodCountT.setText(String.format("%s道美食", pic.getCount()));

			try {

				Calendar calendar = Calendar.getInstance();

				// A date that does not parse leaves the year and day fields as the layout supplies
				// them; only the count is set.
				Date date = df.parse(pic.getDate());

				calendar.setTime(date);

				yearT.setText(String.format("%s年", calendar.get(Calendar.YEAR)));

				dayofmonthT.setText(String.format(
						"%s月%s日",
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH)));

			} catch (ParseException e) {

			}

		} else {

			itemLayout.setBackgroundResource(R.color.footprint_black);

			itemLayout.removeAllViews();

			itemLayout.addView(v);

			// The delete icon appears only on the viewer's own footprints. Its tag holds the tweet
			// id, which onClick sends in the delete request.
			if (profile.isUself(userbase.getUser_id())) {

				ImageView dairy = new ImageView(activity);

				dairy.setImageResource(R.drawable.dairy_2_03);

				FrameLayout.LayoutParams dairyLyParam = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);

				dairyLyParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;

				dairyLyParam.bottomMargin = DimensionUtil.dipTopx(1.5F,
						activity);

				dairyLyParam.rightMargin = DimensionUtil.dipTopx(1.5F,
						activity);

				dairy.setLayoutParams(dairyLyParam);

				dairy.setTag(pic.getTweet_id());

				dairy.setOnClickListener(this);

				itemLayout.addView(dairy);

			}

		}

		columLayout.addView(itemLayout);

		waterfall_scroll.requestLayout();

	}

	private void initUserBaseInfo() {

		ImageView userImage = (ImageView) activity.findViewById(R.id.footprint_userimg);
		TextView username = (TextView) activity.findViewById(R.id.footprint_username);
		TextView spotdesc = (TextView) activity.findViewById(R.id.footprint_spot_desc);

		username.setText(userbase.getName());

		mImageLoader.loadTextDraw(UIUtil.getLevelTitleUrl(userbase.getLevel_id()),
				username, TEXT_DRAW_DIRECT.RIGHT);

		String spotdescstr = userbase.getPicture_count()
				+ activity.getString(R.string.prifile_user_sightings);

		spotdescstr += "," + userbase.getReputation()
				+ activity.getString(R.string.profile_user_points);

		spotdesc.setText(spotdescstr);

		if (TextUtils.isEmpty(userbase.getUser_image())) {

			userImage.setImageResource(R.drawable.default_avatar);

		} else {

			String userImgUrl = IMAGESIZE.PROFILE_TOP_USER_PIC
					.getSpecialSize(userbase.getUser_image());

			int avatarSize = userImage.getLayoutParams().width;

			if (mImageLoader != null) {

				mImageLoader.load(userImgUrl, userImage, avatarSize);

			}

		}

	}

	/**
	 * Turns one page of days into a flat list of cells.
	 */
	private void refreshPicListOver(JSONObject response) {

		String result = response.optString("result");

		Type type = new TypeToken<List<FootPrint>>() {}.getType();

		List<FootPrint> templist = new Gson().fromJson(result, type);

		// An empty or missing page shows the no-more text and sets isover, which stops further
		// paging.
		if (templist != null && templist.size() > 0) {

			List<FootPrintSimplePic> tempPiclist = new ArrayList<FootPrintSimplePic>();

			for (FootPrint fp : templist) {

				// 每天的日期卡片
				FootPrintSimplePic pic = new FootPrintSimplePic();

				pic.setTweet_id(-1);

				pic.setCount(fp.getCount());

				pic.setDate(fp.getDate());

				tempPiclist.add(pic);

				// Each day's run is padded to a multiple of three. Example: a card plus 4 pictures
				// makes 5 cells, so one filler gives 6 and the next day starts on a new row.
				tempPiclist.addAll(fp.getPiclist());

				// 用空白占位补满一行
				while (tempPiclist.size() % column_count != 0) {

					FootPrintSimplePic filler = new FootPrintSimplePic();

					filler.setTweet_id(-2);

					tempPiclist.add(filler);
				}

			}

			piclist.addAll(tempPiclist);

			AddItemToContainer(tempPiclist);

			// The next page is requested from the last day received.
			condDate = templist.get(templist.size() - 1).getDate();

		} else {

			suggestView.setVisibility(View.VISIBLE);

			suggestView.setText(R.string.common_no_more_res);

			isover = true;

		}
	}

	/**
	 * Every cell is square at item_width. The view reports back through handler once laid out,
	 * which leads to processHandleMsg.
	 */
	private void AddImage(FootPrintSimplePic pic, int rowIndex, int id) {

		GridFlowView item = new GridFlowView(activity);

		item.setId(id);

		item.setViewHandler(handler);

		GridFlowTag param = new GridFlowTag();

		param.setFlowId(id);

		param.setPic(pic);

		param.setItemWidth(item_width);

		param.setItemHeight(item_width);

		item.setGridFlowTag(param);

		item.addToLayout();
	}

	private void AddItemToContainer(List<FootPrintSimplePic> list) {

		for (FootPrintSimplePic pic : list) {

			loaded_count += 1;

			int rowindex = (int) Math.ceil((double) loaded_count / (double) column_count);

			AddImage(pic, rowindex, loaded_count);

		}

	}

	/* 获取最小值的位置 */
	private int GetMinValue(int[] array) {

		// Returns the first index holding the smallest value, so ties go to the leftmost column.
		// Example: {400, 315, 315} gives 1.
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i) {
			if (array[i] < array[m]) {
				m = i;
			}
		}
		return m;
	}

	/* 分页请求足迹列表 */
	private void getPiclistByPage() {

		requestProcessing = true;

		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
				activity) {

			@Override
			protected void onMSXSuccess(JSONObject response) {

				refreshPicListOver(response);

			}

			@Override
			protected void onMSXFinish() {

				// Runs after success and failure alike, so paging is unblocked and the spinners
				// are hidden either way.
				requestProcessing = false;

				loadingView.setVisibility(View.INVISIBLE);

				UIUtil.dismissMSXDialog(activity, R.id.index_loading_dialog);

			}

		};

		HTTPREQ.PROFILE_FOOD_LIST.execute(getReqFoodListUrl(), null, handler);
	}

	private String getReqFoodListUrl() {

		StringBuffer sb = new StringBuffer();

		sb.append("uid=" + userbase.getUser_id());
		sb.append("&session_id=" + profile.getSessionid());
		// Each request asks for 10 days.
		sb.append("&pagecount=10");
		sb.append("&date=" + condDate);

		return sb.toString();
	}

	/**
	 * Clears views, data and row marks only if the container was found in _init.
	 */
	public void destory() {

		if (null != waterfall_container) {

			waterfall_container.removeAllViews();

			waterfall_items.clear();

			piclist.clear();

			for (SparseIntArray item : pin_mark) {

				item.clear();

			}

		}

	}

	@Override
	public void onBottom() {

		if (requestProcessing || isover) {

			return;

		}

		loadingView.setVisibility(View.VISIBLE);

		getPiclistByPage();

	}

	@Override
	public void onTop() {

	}

	@Override
	public void onScroll() {

	}

	/**
	 * 监听滚动的变化，在一屏可见条目动态的添加和释放空间
	 */
	@Override
	public void onAutoScroll(int l, int t, int oldl, int oldt) {

		// Images are reloaded for rows up to three screen heights below the top edge and recycled
		// for rows more than two screen heights above it. Nothing changes while the top edge is
		// within the first two screens.
		scroll_height = waterfall_scroll.getMeasuredHeight();

		if (t > oldt) {

			if (t > 2 * scroll_height) {

				for (int k = 0; k < column_count; k++) {

					LinearLayout localLinearLayout = waterfall_items.get(k);

					// Scrolling down reloads at most one row per column on each callback: the next
					// row below the visible range, capped at the last row placed.
					if (pin_mark[k].get(Math.min(bottomIndex[k] + 1,
							lineIndex[k])) <= 3 * scroll_height + t) {

						View view = localLinearLayout
								.getChildAt(Math.min(bottomIndex[k] + 1,
										lineIndex[k])).findViewWithTag(
										FLOWVIEW_TAG);

						if (view instanceof FlowView) {

							((FlowView) view).Reload();

						}

						bottomIndex[k] = Math.min(bottomIndex[k] + 1,
								lineIndex[k]);

					}

					// The top row of the range is recycled once its bottom edge is more than two
					// screens above the top edge.
					if (pin_mark[k].get(topIndex[k]) < t - 2 * scroll_height) {

						View view = localLinearLayout
								.getChildAt(topIndex[k])
								.findViewWithTag(FLOWVIEW_TAG);

						if (view instanceof FlowView) {

							((FlowView) view).recycle();

						}

						topIndex[k]++;

					}

				}

			}

		} else {

			if (t > 2 * scroll_height) {

				for (int k = 0; k < column_count; k++) {

					LinearLayout localLinearLayout = waterfall_items.get(k);

					// Scrolling up recycles the bottom row once its bottom edge lies more than
					// three screens below the top edge.
					if (pin_mark[k].get(bottomIndex[k]) > 3 * scroll_height
							+ t) {

						View view = localLinearLayout.getChildAt(bottomIndex[k])
								.findViewWithTag(FLOWVIEW_TAG);

						if (view instanceof FlowView) {

							((FlowView) view).recycle();
						}

						bottomIndex[k]--;

					}

					// The row just above the range is reloaded once its bottom edge comes back
					// within two screens. The index never goes below 0.
					if (pin_mark[k].get(Math.max(topIndex[k] - 1, 0)) >= t - 2 * scroll_height) {

						View view = localLinearLayout
								.getChildAt(Math.max(topIndex[k] - 1, 0))
								.findViewWithTag(FLOWVIEW_TAG);

						if (view instanceof FlowView) {

							((FlowView) view).Reload();
						}

						topIndex[k] = Math.max(topIndex[k] - 1, 0);
					}
				}
			}
		}
	}

	@Override
	public void onWaterFallItemClick(Object pic) {

		FootPrintSimplePic footPrintPic = (FootPrintSimplePic) pic;

		// Only real pictures have positive ids, so taps on date cards and fillers do nothing.
		if (footPrintPic.getTweet_id() > 0) {

			ObjectCacheConstant cache = ObjectCacheConstant
					.getInstance();

			TinyFood tiny = new TinyFood();

			tiny.setPicture_url(footPrintPic.getPicture_url());

			// Caches a minimal food entry holding the picture url under the tweet id before the
			// detail screen opens with that id in its data URI.
			cache.putFoodCacheByTweetId(tiny, footPrintPic.getTweet_id());

			Intent intent = new Intent(activity, FoodDetailActivity.class);

			String data = String.format("lorvenia://PictureDetail?tweet_id=%s",
					footPrintPic.getTweet_id());

			intent.setData(Uri.parse(data));

			activity.startActivityForResult(intent, R.integer.result_go_index);
		}
	}

	@Override
	public void onClick(final View v) {

		// Asks for confirmation before deleting the picture whose tweet id is in the clicked
		// icon's tag.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(activity.getString(R.string.picture_delete_title));

		builder.setNegativeButton(activity.getString(R.string.picture_delete_no), null);

		builder.setPositiveButton(activity.getString(R.string.picture_delete_yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
						activity) {

					@Override
					protected void onMSXSuccess(JSONObject response) {

						// On success all views are removed from the icon's parent frame, which
						// leaves an empty cell in its column.
						UIUtil.showShortToast(
								activity,
								activity.getString(R.string.picture_delete_success));

						((ViewGroup) v.getParent()).removeAllViews();

					}

					@Override
					protected void onMSXFailure(JSONObject response) {

						UIUtil.showShortToast(
								activity,
								activity.getString(R.string.picture_delete_failure));

					}
				};

				StringBuffer sb = new StringBuffer();

				sb.append("tweet_id=" + v.getTag());
				sb.append("&session_id=" + profile.getSessionid());

				HTTPREQ.PICTURE_DELETE.execute(sb.toString(), null, handler);

			}
		});

		AlertDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(true);

		dialog.show();

	}

}
