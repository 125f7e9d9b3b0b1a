/*
 * Lists every comment on a place, loading pages automatically as the list scrolls.
 * onNextPageRequested builds a handler and sends the page request. On success the handler parses
 * the JSON result into comments, appends them with addData, and advances the page. Each row shows
 * the avatar, username with a level title, food name with a star rating, the food image, and
 * either the text comment or a tappable sound clip. The adapter is also the click listener. Taps
 * on the avatar or name open the user's profile, and taps on a sound clip play it through one
 * shared lazily created player that clear releases.
 */
package com.lorvenia.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.ProfileInfoActivity;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.enums.TEXT_DRAW_DIRECT;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Comment;
import com.lorvenia.ui.module.MSXSoundPlayAsync;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class PlaceCommentAdapter extends AmazingAdapter implements View.OnClickListener {
	private BaseActivity activity;
	private LoaderConstant mImageLoader;
	private List<Comment> commentList;
	private String placeId;
	private MSXSoundPlayAsync soundPlayAsync;
	
	/**
	 * The 10dp row padding is converted to pixels once here rather than on every row.
	 */
	public PlaceCommentAdapter(BaseActivity activity,String placeId) {
		this.activity = activity;
		this.mImageLoader = LoaderConstant.getInstance(activity);
		this.placeId = placeId;
		itemPadding_10 = DimensionUtil.dipTopx(10f, activity);
		setAutomaticNextPageLoading();
	}
	
	private int itemPadding_10;
	
	class ViewHolder {
		ImageView userImg;
		TextView usernameT;
		TextView foodnameT;
		TextView commentT;
		ImageView foodImg;
		FrameLayout soundLayout;
	}

	@Override
    protected void onNextPageRequested(int page) {
		// The handler reads "page_total" and the "result" JSON array from the response and appends
		// the parsed comments. It then calls nextPage on the outer adapter, so paging moves on
		// only after a successful response.
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(activity) {

			@Override
            protected void onMSXSuccess(JSONObject response) {
				// An anonymous TypeToken subclass keeps the List<Comment> generic type that
				// erasure would otherwise lose, so Gson can build Comment objects.
				Type type = new TypeToken<List<Comment>>() {}.getType();
				int page_total = response.optInt("page_total");
				List<Comment> newlist = new Gson().fromJson(response.optString("result"), type);
				addData(newlist,page,page_total);
				PlaceCommentAdapter.this.nextPage();
            }
			
			@Override
			protected void onMSXFinish() {
				// isRequest is reset in the finish callback, apart from the success path that
				// appends data.
				isRequest = false;
			}
			
		};
		
		request(page, handler);
    }
	
	@Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    }

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.place_detail_comment_item, null);
			// The padding is applied only when a row is inflated. Recycled rows keep the padding
			// they were given then.
			convertView.setPadding(itemPadding_10, itemPadding_10, itemPadding_10, itemPadding_10);
			holder.userImg = (ImageView)convertView.findViewById(R.id.place_detail_comment_userimg); 
			holder.usernameT = (TextView)convertView.findViewById(R.id.place_detail_comment_username);
			holder.foodnameT = (TextView)convertView.findViewById(R.id.place_detail_comment_foodname);
			holder.commentT = (TextView)convertView.findViewById(R.id.place_detail_comment_desc);
			holder.foodImg = (ImageView)convertView.findViewById(R.id.place_detail_comment_foodimg);
			holder.soundLayout = (FrameLayout)convertView.findViewById(R.id.sound_comment_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		Comment comment = commentList.get(position);
		
		// A null or empty avatar shows the default drawable. Otherwise a size-specific URL is
		// loaded at the view's layout width.
		if (TextUtils.isEmpty(comment.getUser_image())) {
			holder.userImg.setImageResource(R.drawable.default_avatar);
		} else {
			String userImgUrl = IMAGESIZE.PLACE_DETAIL_COMMENT_AVATAR.getSpecialSize(comment.getUser_image());
			mImageLoader.load(userImgUrl, holder.userImg, holder.userImg.getLayoutParams().width);
		}
		// The user id goes into the tag of both the avatar and the name, so onClick can build the
		// profile link from whichever view was tapped.
		holder.userImg.setTag(comment.getUser_id());
		holder.userImg.setOnClickListener(this);
		holder.usernameT.setText(comment.getUser_name());
		mImageLoader.loadTextDraw(UIUtil.getLevelTitleUrl(comment.getLevel_id()), holder.usernameT, TEXT_DRAW_DIRECT.RIGHT);
		holder.usernameT.setTag(comment.getUser_id());
		holder.usernameT.setOnClickListener(this);
		holder.foodnameT.setText(comment.getFood_name());
		int starDrawId = CommonUtil.getPlaceStarDrawId(comment.getStar(),activity);
		holder.foodnameT.setCompoundDrawablesWithIntrinsicBounds(0, 0, starDrawId, 0);
		// Both the sound layout and the text view have their visibility set in each branch, so a
		// recycled row never shows both.
		if (!TextUtils.isEmpty(comment.getSound_comment_url())) {
			holder.soundLayout.setVisibility(View.VISIBLE);
			holder.commentT.setVisibility(View.GONE);
			TextView playSoundView = (TextView)holder.soundLayout.findViewById(R.id.sound_comment_view);
			// The clip length is shown followed by a double-quote mark, so 12 renders as 12".
			playSoundView.setText(String.format("%s\"", comment.getSound_comment_time()));
			// The clip URL is kept in the tag for onClick to read.
			holder.soundLayout.setTag(comment.getSound_comment_url());
			holder.soundLayout.setClickable(true);
			holder.soundLayout.setOnClickListener(this);
		} else {
			holder.soundLayout.setVisibility(View.GONE);
			holder.commentT.setVisibility(View.VISIBLE);
			holder.commentT.setText(comment.getComment());
		}
		String foodImgUrl = IMAGESIZE.PLACE_DETAIL_COMMENT_FOODIMG.getSpecialSize(comment.getPicture_url());
		mImageLoader.load(foodImgUrl, holder.foodImg, holder.foodImg.getLayoutParams().width);
		
		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}

	/**
	 * There is a single section, so every section lookup maps to 0 and there are no section
	 * labels.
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
	public int getCount() {
		return (commentList == null) ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public void addData(List<Comment> newlist, int page, int pageTotal) {
		if (commentList == null) {
			commentList = newlist;
		} else {
			commentList.addAll(newlist);
		}
		
		// page_total decides whether the base keeps requesting more pages. For example, page 1 of
		// 1 stops paging.
		if (page < pageTotal) {
        	notifyMayHaveMorePages();
        } else {
        	notifyNoMorePages();
        }
	}
	
	/**
	 * This builds the query string, so placeId "42" and page 2 give "place_id=42&page=2".
	 */
	private String getReqUrl(int page) {
		StringBuffer sb = new StringBuffer();
		sb.append("place_id=" + placeId);
		sb.append("&page=" + page);
		return sb.toString();
	}

	public void request(int page, MSXJsonHttpResponseHandler handler) {
		HTTPREQ.PLACE_ALL_COMMENTS_LIST.execute(getReqUrl(page),null, handler);
	}
	
	@Override
	public void clear() {
		super.clear();
		if (commentList != null) {
			commentList.clear();
		}
		
		// Playback is released only if a player was ever created by a sound tap.
		if (soundPlayAsync != null) {
			soundPlayAsync.destory();
		}
		notifyDataSetChanged();
	}

	@Override
    public void onClick(View v) {
	    switch (v.getId()) {
	    	// Avatar and username taps fall through to the same profile launch, passing the user
	    	// id from the view's tag as the uid parameter.
	    	case R.id.place_detail_comment_userimg:
	    	case R.id.place_detail_comment_username:
	    		Intent intent = new Intent(activity, ProfileInfoActivity.class);
	    		intent.setData(Uri.parse(String.format("lorvenia://ProfileInfo?uid=%s", v.getTag())));
	    		activity.startActivityForResult(intent, R.integer.result_go_index);
	    	break;
	    	case R.id.sound_comment_layout:
	    		String soundUrl = String.valueOf(v.getTag());
	    		// One player is created on the first sound tap and reused for every later clip.
	    		if (soundPlayAsync == null) {
	    			soundPlayAsync = new MSXSoundPlayAsync(activity);
	    		}
	    		soundPlayAsync.play(soundUrl, v);
	    	break;
	    }
    }


}
