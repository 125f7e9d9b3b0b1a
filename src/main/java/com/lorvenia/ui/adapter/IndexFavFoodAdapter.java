/*
 * Drives a paged two-column gallery of the foods a user wants, with each list row holding up to
 * two feeds. Pages arrive through onNextPageRequested, which picks the logged-in or anonymous
 * HTTPREQ request, decodes the Feed list with Gson, and hands it to addData; getFeedExList then
 * folds the feeds into FeedEx pairs. getAmazingView lays out each pair as two square cells sized
 * from the screen width. Tapping a cell caches its food by tweet id and opens FoodDetailActivity.
 */
package com.lorvenia.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.activity.base.ObjectCacheConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Feed;
import com.lorvenia.pojo.FeedEx;
import com.lorvenia.util.DimensionUtil;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndexFavFoodAdapter extends AmazingAdapter {
	
	private BaseActivity mActivity;
	private List<FeedEx> wantFoodExList;
	private LoaderConstant imageLoader;
	/**
	 * Side length in pixels of each square cell, fixed at construction from the screen width.
	 */
	private int galleryItemSize;
	
	public IndexFavFoodAdapter(BaseActivity mActivity) {
		this.mActivity = mActivity;
		this.galleryItemSize = computeImagePixel();
		
		this.imageLoader = LoaderConstant.getInstance(mActivity);
		setAutomaticNextPageLoading();
	}
	
	private int computeImagePixel() {
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		// The screen width minus DimensionUtil.dipTopx(26) is split between two cells. If that
		// call gives 78 on a 1080-pixel-wide screen, each cell is (1080 - 78) / 2 = 501 px.
		return (dm.widthPixels-DimensionUtil.dipTopx(26, mActivity))/2;
	}
	
	@Override
	public void clear() {
		// Runs the base clear, then empties the row list and redraws so the gallery shows nothing.
		super.clear();
		
		if (wantFoodExList != null) {
			wantFoodExList.clear();
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Each page is paired on its own, so an odd page ends in a half-filled row even when more
	 * pages follow. With page 1 of 2 more may come; with 2 of 2 paging stops.
	 */
	public void addData(List<Feed> newList, int page, int pageTotal) {
		if (wantFoodExList == null) {
			wantFoodExList = getFeedExList(newList);
		} else {
			wantFoodExList.addAll(getFeedExList(newList));
		}
		
		if (page < pageTotal)
			notifyMayHaveMorePages();
		else 
			notifyNoMorePages();
	}
	
	// groups feeds into rows of two; an odd last feed gets a row of its own
	private ArrayList<FeedEx> getFeedExList(List<Feed> newlist) {
		ArrayList<FeedEx> exList = new ArrayList<FeedEx>();
		// For 5 feeds, the loop pairs (0,1) and (2,3), then stops at i = 4 because i+1 is 5. The
		// remainder check adds (4, null), giving 3 rows, and an empty list gives no rows.
		for (int i = 0; i < newlist.size() && (i+1 < newlist.size()); i+=2) {
			Feed fristFeed = newlist.get(i);
			Feed lastFeed = newlist.get(i+1);
			
			FeedEx feedEx = new FeedEx(fristFeed, lastFeed);
			exList.add(feedEx);
		}
		
		if (newlist.size()%2 > 0) {
			FeedEx feedEx = new FeedEx(newlist.get(newlist.size()-1), null);
			exList.add(feedEx);
		}
		
		return exList;
	}
	
	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
	}

	class ViewHolder {
		LinearLayout leftLayout;
		LinearLayout rightLayout;
	}
	
	public String getReqFoodListUrl(int page, boolean anonymous) {
		StringBuffer sb = new StringBuffer();
		sb.append("session_id=" + ProfileConstant.getInstance(mActivity).getSessionid());
		sb.append("&page=" + page);
		// A logged-in request (anonymous false) adds uid=0. An anonymous one sends only the
		// session and page, as in session_id=<id>&page=3.
		if (!anonymous) {
			sb.append("&uid=0");
		}
		return sb.toString();
	}
	
	private View.OnClickListener layoutClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, FoodDetailActivity.class);
			// setItemLayout stored the Feed in the cell's tag, so each click opens the food of the
			// cell tapped.
			Feed feed = (Feed) v.getTag();
			
			ObjectCacheConstant cache = ObjectCacheConstant.getInstance();
			// The tiny food goes into the shared ObjectCacheConstant under the tweet id before the
			// activity starts, and the URI below carries that same tweet id.
			cache.putFoodCacheByTweetId(feed.getTinyFood(), feed.getTweet_id());
			
			String data = String.format("lorvenia://PictureDetail?tweet_id=%s", feed.getTweet_id());
			intent.setData(Uri.parse(data));
			mActivity.startActivityForResult(intent, R.integer.result_go_index);
		}
	};
	
	private void setItemLayout(LinearLayout layout, Feed feed) {
		// Made visible on every bind because getAmazingView hides the right cell for rows with one
		// feed, and rows are recycled.
		layout.setVisibility(View.VISIBLE);
		
		ImageView img = (ImageView) layout.findViewById(R.id.gallery_detail_itemimg);
		// A square of galleryItemSize on each side, so two cells fit across the row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(galleryItemSize, galleryItemSize);
		img.setLayoutParams(layoutParams);
		String url = IMAGESIZE.PLACE_DETAIL_SIGHTITEM_PIC.getSpecialSize(feed.getPicture_url());
		imageLoader.load(url, img, galleryItemSize);
		
		TextView text = (TextView) layout.findViewById(R.id.gallery_detail_item_foodname);
		text.setText(feed.getFood_name());
		
		layout.setTag(feed);
		layout.setOnClickListener(layoutClick);
	}
	
	@Override
	protected void onNextPageRequested(int page) {
		final int mypage = page;
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(mActivity) {
			@Override
			protected void onMSXSuccess(JSONObject response) {
				String result = response.optString("result");
				int pageTotal = response.optInt("page_total");
				
				Type type = new TypeToken<List<Feed>>() {}.getType();
				// The result field is a JSON string holding the feed array, which Gson turns into
				// Feed objects.
				List<Feed> newlist = new Gson().fromJson(result, type);
				// No result gives no list: an empty page.
				addData(newlist == null ? new ArrayList<Feed>() : newlist, mypage, pageTotal);
				nextPage();
			}
			
			@Override
			protected void onMSXFinish() {
				// Clears the inherited isRequest flag when the request finishes.
				isRequest = false;
			}
		};
		
		request(page, handler);
	}
	
	public void request(int page, MSXJsonHttpResponseHandler handler){
		ProfileConstant profileCons = ProfileConstant.getInstance(mActivity);
		if (profileCons.isLogin()) {
			HTTPREQ.PROFILE_FAV_FOOD_LIST.execute(getReqFoodListUrl(page, false), null, handler);
		} else {
			HTTPREQ.PROFILE_FAV_FOOD_ANONYMOUS_LIST.execute(getReqFoodListUrl(page, true), null, handler);
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = mActivity.getLayoutInflater().inflate(R.layout.index_favfood_gallery, null);
			holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.my_want_item_left);
			holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.my_want_item_right);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Position counts paired rows, not feeds.
		FeedEx feedEx = wantFoodExList.get(position);
		
		setItemLayout(holder.leftLayout, feedEx.fristFeed);
		// A null lastFeed marks the odd feed at the end of a page, so its right cell is hidden.
		if (feedEx.lastFeed != null) {
			setItemLayout(holder.rightLayout, feedEx.lastFeed);
		} else {
			holder.rightLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}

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
	public int getCount() {
		return wantFoodExList == null ? 0 : wantFoodExList.size();
	}

	@Override
	public Object getItem(int position) {
		return wantFoodExList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}
	
}
