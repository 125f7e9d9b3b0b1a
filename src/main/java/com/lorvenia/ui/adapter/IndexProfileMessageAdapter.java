/*
 * Feeds a paged list of profile messages, each a comment or a favorite, into an AmazingAdapter
 * list. onNextPageRequested builds a query from the stored session id and the page number and
 * sends it through HTTPREQ. Its handler parses the "result" array with Gson and hands it to
 * addData, which appends to msglist and tells the base class whether more pages remain.
 * getAmazingView binds each MessageFeed to a recycled row and tags the clickable views, and
 * onClick reads those tags back to open the profile or food detail screen.
 */
package com.lorvenia.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.FoodDetailActivity;
import com.lorvenia.activity.ProfileInfoActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.activity.base.ObjectCacheConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.MessageFeed;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.DimensionUtil;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class IndexProfileMessageAdapter extends AmazingAdapter implements OnClickListener{

	/**
	 * Host activity used to inflate rows, build requests and start the screens opened from
	 * onClick.
	 */
	private Activity mActivity;
	/**
	 * Feed type values compared with equals in getAmazingView to choose between the comment text
	 * and the favorite text.
	 */
	private static final String MSGBOX_TYPE_COMMENT="comment";
	private static final String MSGBOX_TYPE_FAV="favorite";
	
	private LoaderConstant imageLoader;
	/**
	 * Image size in pixels, 50 dp converted once here, passed to the loader for both the food
	 * picture and the avatar.
	 */
	private int imgSize;
	
	public IndexProfileMessageAdapter(Activity activity){
		this.mActivity=activity;
		imageLoader=LoaderConstant.getInstance(activity);
		imgSize=DimensionUtil.dipTopx(50, mActivity);
		setAutomaticNextPageLoading();
	}
	
	@Override
	public void clear() {
		super.clear();
		if(msglist!=null){
			msglist.clear();
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		Intent mIntent=null;
		switch (v.getId()) {
			case R.id.profile_message_item_userimg:
				mIntent=new Intent(mActivity,ProfileInfoActivity.class);
				mIntent.setData(Uri.parse(String.format("lorvenia://ProfileInfo?uid=%s", v.getTag())));
				mActivity.startActivityForResult(mIntent, R.integer.result_go_index);
				break;
			case R.id.profile_message_item_contentlayout:
			case R.id.profile_message_item_foodimg:
				
				// This cast holds because setClickEvent tags both of these views with the row's
				// MessageFeed.
				MessageFeed msgFeed=(MessageFeed) v.getTag();
				
				ObjectCacheConstant oc=ObjectCacheConstant.getInstance();
				// The feed's food object is stored in the shared cache under its tweet id before
				// the detail screen is started with that same tweet id in its URI.
				oc.putFoodCacheByTweetId(msgFeed.getTinyFood(), msgFeed.getTweet_id());
				
				mIntent=new Intent(mActivity, FoodDetailActivity.class);
				mIntent.setData(Uri.parse(String.format("lorvenia://PictureDetail?tweet_id=%s"
						, msgFeed.getTweet_id())));
				mActivity.startActivityForResult(mIntent, R.integer.result_go_index);
				break;
			default:
		};
	}
	
	/**
	 * Tags and listeners are set again on every bind, because a recycled row would otherwise still
	 * carry the previous feed's user id and object.
	 */
	private void setClickEvent(ViewHolder viewHolder,MessageFeed msgfeed){
		viewHolder.userimg.setTag(msgfeed.getUser_id());
		viewHolder.userimg.setOnClickListener(this);
		
		viewHolder.foodimg.setOnClickListener(this);
		viewHolder.foodimg.setTag(msgfeed);
		
		viewHolder.contentLayout.setOnClickListener(this);
		viewHolder.contentLayout.setTag(msgfeed);
	}
	
	/**
	 * The first call adopts newlist as msglist itself, and later calls append to it. The page
	 * compared with pageTotal decides paging: page 2 of 3 signals more pages, while page 3 of 3
	 * stops further requests.
	 */
	public void addData(List<MessageFeed> newlist,int page,int pageTotal){
		if(msglist==null){
			msglist=newlist;
		}else{
			msglist.addAll(newlist);
		}
		if(page<pageTotal){
			notifyMayHaveMorePages();
		}else{
			notifyNoMorePages();
		}
	}
	
	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		MessageFeed msgfeed = null;
		
		if (convertView == null) {
			LayoutInflater mInflater=mActivity.getLayoutInflater();
			convertView=mInflater.inflate(R.layout.profile_message_item, null);
			viewHolder=new ViewHolder();
			viewHolder.userimg=(ImageView) convertView.findViewById(R.id.profile_message_item_userimg);
			viewHolder.desc=(TextView) convertView.findViewById(R.id.profile_message_item_desc);
			viewHolder.comment=(TextView) convertView.findViewById(R.id.profile_message_item_comment);
			viewHolder.happendedTime=(TextView) convertView.findViewById(R.id.profile_message_item_happened_time);
			
			viewHolder.fav=(TextView) convertView.findViewById(R.id.profile_message_item_fav);
			viewHolder.foodimg=(ImageView) convertView.findViewById(R.id.profile_message_item_foodimg);
			viewHolder.contentLayout=(LinearLayout) convertView.findViewById(R.id.profile_message_item_contentlayout);
			
			convertView.setTag(viewHolder);
		}else{
			 viewHolder=(ViewHolder) convertView.getTag();
		}
		msgfeed=msglist.get(position);
		
		String foodimg=IMAGESIZE.PROFILE_MSGFEED_FOOD_PIC.getSpecialSize(msgfeed.getPicture_url());
		imageLoader.load(foodimg,viewHolder.foodimg, imgSize);
		
		// Rows without an avatar URL get the default drawable. Setting it explicitly also replaces
		// any avatar left over from a recycled row.
		if (!TextUtils.isEmpty(msgfeed.getUser_image())) {
			String userimg=IMAGESIZE.PROFILE_MSGFEED_USER_PIC.getSpecialSize(msgfeed.getUser_image());
			imageLoader.load(userimg, viewHolder.userimg, imgSize);
		}else{
			viewHolder.userimg.setImageResource(R.drawable.default_avatar);
		}
		
		// getFeed_type must be non-null here. A comment shows its text, passed through
		// CommonUtil's reply and blank replacement, and hides the favorite view. A favorite shows
		// a fixed text and hides the comment. Any other type changes neither view.
		if (msgfeed.getFeed_type().equals(MSGBOX_TYPE_COMMENT)) {
			viewHolder.fav.setVisibility(View.GONE);
			viewHolder.comment.setVisibility(View.VISIBLE);
			String commentdesc=CommonUtil.replaceReply(msgfeed.getComment());
			viewHolder.comment.setText(CommonUtil.replaceBlank(commentdesc));
		}else if (msgfeed.getFeed_type().equals(MSGBOX_TYPE_FAV)) {
			viewHolder.fav.setVisibility(View.VISIBLE);
			viewHolder.fav.setText("喜欢了你的发现");
			viewHolder.comment.setVisibility(View.GONE);
		}
		
		viewHolder.desc.setText(msgfeed.getUser_name());
		viewHolder.happendedTime.setText(msgfeed.getHappened_time());
		
		setClickEvent(viewHolder, msgfeed);
	
		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		
	}
	
	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		
	}

	@Override
	public int getCount() {
		// msglist stays null until the first page arrives, so the count is 0 before then.
		return msglist==null?0:msglist.size();
	}

	@Override
	public Object getItem(int index) {
		return msglist.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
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
	protected void onNextPageRequested(final int page) {
		
		// The handler captures page, so each response is filed under the page it was requested
		// for.
		MSXJsonHttpResponseHandler handler=new MSXJsonHttpResponseHandler(mActivity){
			@Override
			protected void onMSXSuccess(JSONObject response) {
				String result=response.optString("result");
				// optInt yields 0 when page_total is missing, which makes addData report no more
				// pages for any positive page.
				int page_total=response.optInt("page_total");
				
				Type type = new TypeToken<List<MessageFeed>>() {}.getType();  
				
				List<MessageFeed> newlist=new Gson().fromJson(result, type);
				
				addData(newlist, page, page_total);
				nextPage();
			}
			@Override
			protected void onMSXFinish() {
				// Clears the base class's isRequest flag when the handler's finish callback runs.
				isRequest=false;
			}
		};
		HTTPREQ.PROFILE_MSGFEED_LIST.execute(getReqUrl(page), null, handler);
	}
	
	/**
	 * Builds the parameter string sent with the request, for example session_id=abc&page=2, using
	 * the session id held by ProfileConstant.
	 */
	public String getReqUrl(int page){
		StringBuffer sb=new StringBuffer();
		sb.append("session_id="+ProfileConstant.getInstance(mActivity).getSessionid());
		sb.append("&page="+page);
		return sb.toString();
	}
	
	private List<MessageFeed> msglist;
	
	/**
	 * Child views of one row, looked up once and kept as the row view's tag.
	 */
	static class ViewHolder{
		ImageView userimg;
		
		TextView desc;
		TextView comment;
		TextView fav;
		
		TextView happendedTime;
		ImageView foodimg;
		LinearLayout contentLayout;
	}
	
}
