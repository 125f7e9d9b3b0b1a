/*
 * Shows one user's shared food pictures as a paged list, fetching each page from the server and
 * binding every feed to a row with its picture, a food@place title, a comment table and either the
 * publish date or a want toggle. onNextPageRequested fetches a page, parses it with Gson and hands
 * it to addData, which appends to the shared list that getAmazingView and getCount read. Row views
 * carry their Feed, place id or user id as tags, so a single onClick can route each tap by view
 * id.
 */
package com.lorvenia.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.PlaceDetailActivity;
import com.lorvenia.activity.ProfileInfoActivity;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.activity.base.ObjectCacheConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Comment;
import com.lorvenia.pojo.Feed;
import com.lorvenia.pojo.LikeState;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.MSX;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the click listener for every tagged row view it binds, instead of creating one
 * listener per view.
 */
public class ProfileAdapter extends AmazingAdapter implements View.OnClickListener {
	class ViewHolder {
		ImageView pinIcon;
		TextView title;

		ImageView itemimg;
		CheckedTextView want;

		TextView day;
		TextView yearmonth;

		TableLayout commentTable;
	}

	private BaseActivity mActivity;
	private List<Feed> list;

	private LoaderConstant imageLoader;
	/**
	 * Square picture edge in pixels, computed once in the constructor and reused for every row's
	 * layout and image request.
	 */
	private int itemImgSize;

	/**
	 * Id of the profile being shown; comparing it with the logged-in user decides whether rows
	 * show dates or the want toggle.
	 */
	private long uid;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		case R.id.profile_feeditem_img:// 进入详情页
			// The tag is the Feed set in setCommonClickListener; its food data is cached under the
			// tweet id before the detail screen opens.
			Feed feed = (Feed) v.getTag();
			ObjectCacheConstant ocCache = ObjectCacheConstant.getInstance();
			ocCache.putFoodCacheByTweetId(feed.getTinyFood(), feed.getTweet_id());
			intent = new Intent(mActivity, FoodDetailActivity.class);
			intent.setData(Uri.parse(String.format("lorvenia://PictureDetail?"
					+ "tweet_id=%s", feed.getTweet_id())));
			mActivity.startActivityForResult(intent, 
					R.integer.result_go_index);
			break;
		case R.id.profile_feeditem_want:
			if (!ProfileConstant.getInstance(mActivity).isLogin()) {
				CommonUtil.startLoginActivity(mActivity);
				return;
			}
			// Optimistic update: the toggle and count change right away, and clicks are blocked
			// until the server replies so a second tap cannot race the first request.
			final CheckedTextView wantView = (CheckedTextView) v;
			wantView.toggle();
			wantView.setClickable(false);
			// Read after toggle, so it is the new state that is sent; for example an unchecked
			// item becomes checked and sends state 1.
			final boolean isChecked = wantView.isChecked();
			final Feed curfeed = (Feed) v.getTag();
			changeFav(wantView, curfeed);
			MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(mActivity){
				@Override
				protected void onMSXSuccess(JSONObject response) {
					wantView.setClickable(true);
				}
				@Override
				protected void onMSXFailure(JSONObject response) {
					// Rolls back by toggling again and calling changeFav, which now subtracts what
					// was added: a count of 5 went to 6 and returns to 5.
					wantView.setClickable(true);
					wantView.toggle();
					changeFav(wantView, curfeed);
					Toast.makeText(mActivity, mActivity.getString(R.string.fav_failure), Toast.LENGTH_SHORT).show();
				}
				@Override
				protected void onMSXError() {
					wantView.toggle();
					changeFav(wantView, curfeed);
				}
			};
			RequestParams params = new RequestParams();
			params.put("session_id", ProfileConstant.getInstance(mActivity).getSessionid());
			params.put("state", String.valueOf(isChecked ? 1 : 0));
			params.put("place_id", String.valueOf(curfeed.getPlace_id()));
			params.put("food_id", String.valueOf(curfeed.getFood_id()));
			params.put("picture_id", String.valueOf(curfeed.getPicture_id()));
			HTTPREQ.FOOD_DETAIL_LIKE.execute("",params, handler);
			break;
		case R.id.profile_feeditem_pin:
		case R.id.profile_feeditem_nameAtplace:
			intent = new Intent(mActivity, PlaceDetailActivity.class);
			// The tag here is the place id set on both the pin icon and the title.
			intent.setData(Uri.parse(String.format("lorvenia://PlaceDetail?"
					+ "place_id=%s", v.getTag())));
			mActivity.startActivityForResult(intent, R.integer.result_go_index);
			break;
		case R.id.profile_comment_tablerow:
			intent = new Intent(mActivity, ProfileInfoActivity.class);
			intent.setData(Uri.parse(String.format("lorvenia://ProfileInfo?"
					+ "uid=%s", v.getTag())));
			mActivity.startActivityForResult(intent, R.integer.result_go_index);
			break;
		}
	}
	/**
	 * Moves the want count by one in the direction of the current checked state and mirrors it
	 * into the Feed. It parses the view's text, so that text must be the plain number set in
	 * getAmazingView, or parseInt throws.
	 */
	private void changeFav(CheckedTextView want, Feed feed) {
		boolean isChecked = want.isChecked();
		int diff = isChecked ? 1 : -1;
		int newWantTotal = Integer.parseInt(String.valueOf(want.getText())) + diff;
		LikeState state = feed.getLike_state();
		state.setWant_it(isChecked ? 1 : 0);
		want.setText(String.valueOf(newWantTotal));
		feed.setWant_it_total(newWantTotal);
		notifyDataSetChanged();
	}

	public ProfileAdapter(BaseActivity mActivity, long uid) {
		this.mActivity = mActivity;
		this.imageLoader = LoaderConstant.getInstance(mActivity);
		// Screen width minus the px value of 40 dip; for a 720 px screen where that is 80 px this
		// gives 640.
		itemImgSize = DimensionUtil.getScreenWidth(mActivity) - 
				DimensionUtil.dipTopx(40, mActivity);
		MSX.print(TAG, "itemImgSize: " + itemImgSize + " px");
		this.uid = uid;
	}
	
	/**
	 * Returns a query string such as uid=42&session_id=...&page=3; the session id is appended as
	 * is, without encoding.
	 */
	public String getReqFoodListUrl(int page) {
		StringBuffer sb = new StringBuffer();
		sb.append("uid=" + uid);
		sb.append("&session_id=" + ProfileConstant.getInstance(mActivity).getSessionid());
		sb.append("&page=" + page);
		return sb.toString();
	}
	
	@Override
	public void clear() {
		super.clear();
		// Empties the list in place rather than nulling it, so later pages are appended to the
		// same object by addData.
		if (list != null)
			list.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * The first call adopts newList itself and later calls append to it; paging stays open while
	 * page < page_total, so page 2 of 3 allows more and page 3 of 3 ends it.
	 */
	public void addData(List<Feed> newList, int page, int page_total) {
		if (list == null) {
			list = newList;
		} else {
			list.addAll(newList);
		}
		
		if (page < page_total)
			notifyMayHaveMorePages();
		else 
			notifyNoMorePages();
	}

	@Override
	protected void onNextPageRequested(final int page) {
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(mActivity) {
			@Override
			protected void onMSXSuccess(JSONObject response) {
				// The server sends the feed array as the string field result, which is parsed into
				// Feed objects with a TypeToken so Gson keeps the element type.
				String result = response.optString("result");
				int page_total = response.optInt("page_total");

				Type type = new TypeToken<List<Feed>>() {}.getType();
				List<Feed> newlist = new Gson().fromJson(result, type);
				addData(newlist, page, page_total);
				nextPage();
			}

			@Override
			protected void onMSXFinish() {
				// Runs on success and failure alike, so the request flag is always cleared and a
				// later page can be asked for.
				isRequest = false;
			}
		};
		HTTPREQ.PROFILE_FOOD_LIST.execute(getReqFoodListUrl(page), null, handler);
	}

	// 为用户图片、地点、分享时间 设置监听
	private void setCommonClickListener(Feed feed, ViewHolder holder) {
		holder.itemimg.setTag(feed);
		holder.itemimg.setOnClickListener(this);
		// Rows on the user's own profile show the publish date; other profiles get the clickable
		// want toggle with its saved state.
		if (ProfileConstant.getInstance(mActivity).isUself(uid)) {
			holder.day.setText(feed.getPubtimeDay());
			holder.yearmonth.setText(feed.getPubtimeYearMonth());
		} else {
			holder.want.setTag(feed);
			holder.want.setOnClickListener(this);
			holder.want.setChecked(feed.getLike_state().getWant_it() > 0);
		}

		// Pin and title both lead to the place screen, so both carry the place id.
		holder.pinIcon.setTag(feed.getPlace_id());
		holder.pinIcon.setOnClickListener(this);
		holder.title.setTag(feed.getPlace_id());
		holder.title.setOnClickListener(this);
	}
	
	private TableRow getCommentRow(Comment comment) {
		// Inflated without a parent, so each comment gets a fresh row that the table later adopts.
		TableRow commentRow = (TableRow) mActivity.getLayoutInflater().inflate(R.layout.profile_comment_tablerow_new, null);
		
		ImageView userimg = (ImageView) commentRow.findViewById(R.id.profile_item_comment_userimg);
		// An empty avatar falls back to the default image instead of requesting a URL.
		if (TextUtils.isEmpty(comment.getAvatar())) {
			userimg.setImageResource(R.drawable.default_avatar);
		} else {
			String userImgUrl = IMAGESIZE.PROFILE_FEEDITEM_COMMENT_USER_PIC.getSpecialSize(comment.getAvatar());
			imageLoader.load(userImgUrl, userimg, userimg.getLayoutParams().width);
		}

		TextView commentDesc = (TextView) commentRow.findViewById(R.id.profile_item_comment_desc);
		String commentdesc = CommonUtil.replaceReply(comment.getComment());
		commentDesc.setText(CommonUtil.replaceBlank(commentdesc));

		TextView commentPubtime = (TextView) commentRow.findViewById(R.id.profile_item_comment_pubtime);
		commentPubtime.setText(String.format("%s 发表于 %s", comment.getUser_name(), comment.getPublish_time()));

		// Comments by the logged-in user stay unclickable, so no one is sent to their own profile
		// screen.
		if (!ProfileConstant.getInstance(mActivity).isUself(comment.getUser_id())) {
			commentRow.setTag(comment.getUser_id());
			commentRow.setOnClickListener(this);
		}
		return commentRow;
	}

	public void genCommentTable(int position, TableLayout commentTable) {
		// Table views are recycled, so old rows must be removed before this feed's comments are
		// added.
		commentTable.removeAllViews();
		Feed feed = (Feed) getItem(position);
		List<Comment> list = feed.getComments();
		if (list.size() == 0) {
			commentTable.setVisibility(View.GONE);
		} else {
			commentTable.setVisibility(View.VISIBLE);
		}
		
		// Backgrounds follow position: one comment uses the unique shape, otherwise first is top,
		// last is bottom, middle rows plain; three comments give top, line, middle, line, bottom.
		if (list.size() == 1) {
			TableRow commentRow = getCommentRow(list.get(0));
			commentRow.setBackgroundResource(R.drawable.group_row_unique);
			commentTable.addView(commentRow);
		} else {
			for (int i = 0; i < list.size(); i++) {
				Comment comment = list.get(i);	
				TableRow commentRow = getCommentRow(comment);
				if (i == 0) 
					commentRow.setBackgroundResource(R.drawable.group_row_top);
				else if (i == (list.size()-1))
					commentRow.setBackgroundResource(R.drawable.group_row_bottom);
				else
					commentRow.setBackgroundResource(R.drawable.group_row);
				commentTable.addView(commentRow);
				
				// A divider goes between rows only, never after the last one.
				if (i != (list.size()-1)) {
					View line = mActivity.getLayoutInflater().inflate(R.layout.horizontal_line, null);
					commentTable.addView(line);
				}
			}
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater mInflater = mActivity.getLayoutInflater();

		// Read before the holder branch; this assumes addData has run, because getCount reports
		// zero while list is null.
		final Feed feed = list.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.profile_feedlist_item_new, null);

			holder = new ViewHolder();

			holder.pinIcon = (ImageView) convertView.findViewById(R.id.profile_feeditem_pin);
			holder.title = (TextView) convertView.findViewById(R.id.profile_feeditem_nameAtplace);

			holder.itemimg = (ImageView) convertView.findViewById(R.id.profile_feeditem_img);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemimg.getLayoutParams();
			// Enlarges the view by the padding on both sides so the picture area itself stays
			// itemImgSize square; this assumes the padding is symmetric.
			params.width = itemImgSize+(holder.itemimg.getPaddingLeft() * 2);
			params.height = itemImgSize+(holder.itemimg.getPaddingTop() * 2);

			holder.commentTable = (TableLayout) convertView.findViewById(R.id.profile_comment_table);
			
			holder.want = (CheckedTextView) convertView.findViewById(R.id.profile_feeditem_want);
			holder.day = (TextView) convertView.findViewById(R.id.profile_feeditem_pubtime_day);
			holder.yearmonth = (TextView) convertView.findViewById(R.id.profile_feeditem_pubtime_yearmonth);
			// Visibility is set only when the view is first inflated, since uid never changes for
			// this adapter.
			if (ProfileConstant.getInstance(mActivity).isUself(uid)) {
				holder.day.setVisibility(View.VISIBLE);
				holder.yearmonth.setVisibility(View.VISIBLE);
			} else {
				holder.want.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(String.format("%s@%s", feed.getFood_name(), feed.getPlace_name()));
		holder.want.setText(String.valueOf(feed.getWant_it_total()));

		String imageUrl = IMAGESIZE.PROFILE_FEEDITEM_PIC_NORMAL.getSpecialSize(feed.getPicture_url());
		// Wide screens ask for the big picture size; the 640 px example above passes the 560
		// threshold.
		if(itemImgSize>= 560)
			imageUrl = IMAGESIZE.PROFILE_FEEDITEM_PIC_BIG.getSpecialSize(feed.getPicture_url());
		imageLoader.load(imageUrl, holder.itemimg, itemImgSize);

		// Rebuilt on every bind because a recycled view may still hold another feed's comments.
		genCommentTable(position, holder.commentTable);

		setCommonClickListener(feed, holder);

		return convertView;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list is cleared or
		// changes.
		return position;
	}

	/**
	 * The list has no sections, so every position maps to section 0 and no headers are drawn.
	 */
	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	protected void bindSectionHeader(View view, int position,
									 boolean displaySectionHeader) {
		
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}
}
