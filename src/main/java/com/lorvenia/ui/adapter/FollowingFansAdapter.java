/*
 * Backs a paged list of users: either someone's following or fans, or the users who liked a food
 * at a place. One of the two type setters must run first, because requestUserlist branches on the
 * stored type. AmazingAdapter calls onNextPageRequested, which sends the matching HTTPREQ request;
 * on success it decodes the result into SimpleUser objects, appends them through addData and moves
 * on with nextPage. Each row shows an avatar, a name, optional liked-count text and a follow
 * toggle wired to a listener from FollowFansActivity. modifyUserFollowStatus changes a user's
 * followed flag and redraws.
 */
package com.lorvenia.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.FollowFansActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.SimpleUser;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class FollowingFansAdapter extends AmazingAdapter {
	private FollowFansActivity mActivity;
	private List<SimpleUser> userlist;
	private LoaderConstant imageLoader;
	
	/**
	 * Selects the request in requestUserlist: "following", "fans" or "food_like". Any other value
	 * sends nothing.
	 */
	private String type;
	private String uid;
	private String foodId;
	private String placeId;

	public FollowingFansAdapter(FollowFansActivity activity) {
		this.mActivity = activity;
		this.imageLoader = LoaderConstant.getInstance(mActivity);
		setAutomaticNextPageLoading();
	}
	
	public void setFoodLikeType(String type, String foodId, String placeId){
		this.type = type;
		this.foodId = foodId;
		this.placeId = placeId;
	}
	
	public void setFollowingFansType(String type, String uid){
		this.type = type;
		this.uid = uid;
	}
	
	/**
	 * The first page's list becomes the backing list itself, and later pages are appended to it.
	 * With page 2 of page_total 3, more pages may follow; with page 3 of 3, paging stops.
	 */
	public void addData(List<SimpleUser> newlist, int page, int pageTotal) {
		if (this.userlist == null) {
			this.userlist = newlist;
		} else {
			this.userlist.addAll(newlist);
		}
		
		if (page < pageTotal)
			notifyMayHaveMorePages();
		else 
			notifyNoMorePages();
	}
	
	/**
	 * Sets followed on every entry with this user id, so a user listed twice is updated in both
	 * rows.
	 */
	public void modifyUserFollowStatus(long uid, int followed){
		for(SimpleUser user : this.userlist){
			if (user.getUser_id() == uid){
				user.setFollowed(followed);
			}
		}
		
		notifyDataSetChanged();
	}

	public void requestUserlist(int page, MSXJsonHttpResponseHandler handler){
		if (type.equals("following")){
			HTTPREQ.USER_SOCIAL_FOLLOWING.execute(getFollowingFansReqParam(page), null, handler);
		} else if (type.equals("fans")){
			HTTPREQ.USER_SOCIAL_FANS.execute(getFollowingFansReqParam(page), null, handler);
		} else if (type.equals("food_like")){
			HTTPREQ.FOOD_LIKE_USERLIST.execute(getFoodLikeUserlistReq(page), null, handler);
		}
	}
	
	@Override
	protected void onNextPageRequested(final int page) {
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(mActivity) {
			
			@Override
			protected void onMSXSuccess(JSONObject response) {
				// The result field is a JSON string holding the user array, which Gson decodes
				// below. page_total lets addData decide whether more pages remain.
				String result = response.optString("result");
				int page_total = response.optInt("page_total");
				
				Type type = new TypeToken<List<SimpleUser>>() {}.getType();
				List<SimpleUser> newlist = new Gson().fromJson(result, type);
				
				addData(newlist, page, page_total);
				nextPage();
			}
			
			@Override
			protected void onMSXFinish() {
				// Clears the inherited isRequest flag when the request finishes.
				isRequest = false;
			}
			
		};
		requestUserlist(page, handler);
	}
	
	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.following_fans_item, null);
			
			holder = new ViewHolder();
			holder.userimg = (ImageView) convertView.findViewById(R.id.following_fans_item_userimg);
			holder.username = (TextView) convertView.findViewById(R.id.following_fans_item_username);
			holder.favdesc = (TextView) convertView.findViewById(R.id.following_fans_item_favdesc);
			holder.followCTV = (CheckedTextView) convertView.findViewById(R.id.following_fans_item_follow);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SimpleUser userbase = userlist.get(position);
		if (!TextUtils.isEmpty(userbase.getUser_image())) {
			String userimg = IMAGESIZE.PROFILE_MSGFEED_USER_PIC.getSpecialSize(userbase.getUser_image());
			// The avatar is requested at the width set in the item layout, and the cast requires
			// LinearLayout params on the image.
			int avatarSize = ((LinearLayout.LayoutParams) holder.userimg.getLayoutParams()).width;
			imageLoader.load(userimg, holder.userimg, avatarSize);
		} else {
			holder.userimg.setImageResource(R.drawable.default_avatar);
		}
		holder.username.setText(userbase.getUser_name());
		
		// A recycled row may still hold an earlier user's state, so both branches here and below
		// set visibility and checked state explicitly.
		if (userbase.getTobeloved() > 0) {
			holder.favdesc.setVisibility(View.VISIBLE);
			
			holder.favdesc.setText(String.format(mActivity.getString(R.string.following_fans_favdesc), userbase.getTobeloved()));
		} else {
			holder.favdesc.setVisibility(View.GONE);
		}
		
		ProfileConstant profileCons = ProfileConstant.getInstance(mActivity);
		if (profileCons.isUself(userbase.getUser_id())) {
			//当前登陆用户不需要关注
			holder.followCTV.setVisibility(View.GONE);
		} else {
			holder.followCTV.setVisibility(View.VISIBLE);
			
			if (userbase.getFollowed() > 0) {
				//已关注
				holder.followCTV.setChecked(true);
				holder.followCTV.setText(R.string.profile_info_followed);
			} else {
				//未关注
				holder.followCTV.setChecked(false);
				holder.followCTV.setText(R.string.profile_info_follow);
			}
			
			// Tags the button with this row's user id. One listener from FollowFansActivity serves
			// every row, so the tag is what tells the rows apart.
			holder.followCTV.setTag(userbase.getUser_id());
			holder.followCTV.setOnClickListener(mActivity.getFollowUserBase());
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
		// Zero until the first page arrives, because userlist stays null until addData.
		return userlist == null ? 0 : userlist.size();
	}

	@Override
	public Object getItem(int index) {
		return userlist.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}
	
	/**
	 * For uid 42 and page 2, this gives session_id=<session id>&uid=42&page=2.
	 */
	public String getFollowingFansReqParam(int page){
		StringBuffer sb = new StringBuffer();
		sb.append("session_id=" + ProfileConstant.getInstance(mActivity).getSessionid());
		sb.append("&uid=" + uid);
		sb.append("&page=" + page);
		
		return sb.toString();
	}
	
	/**
	 * Same shape as the following/fans query, but keyed by food_id and place_id, which
	 * setFoodLikeType must have set.
	 */
	private String getFoodLikeUserlistReq(int page){
		StringBuffer request = new StringBuffer();
		request.append("session_id=" + ProfileConstant.getInstance(mActivity).getSessionid());
		request.append("&food_id=" + foodId);
		request.append("&place_id=" + placeId);
		request.append("&page=" + page);
		return request.toString();
	}
	
	class ViewHolder {
		ImageView userimg;
		TextView username;
		TextView favdesc;
		CheckedTextView followCTV;
	}
	
}
