/*
 * Shows a paged list of magazines, one per row, with a square cover and a square text block side
 * by side; their order alternates between odd and even rows. The constructor sizes both halves
 * from the screen width. onNextPageRequested sends the city id, a fixed state and the page through
 * request, and the Gson-parsed "result" array goes to addData. addData appends to magzineList and
 * tells the base class whether more pages remain. getAmazingView rebuilds each row's child order
 * on every bind, using the ViewHolder cached in the row's tag.
 */
package com.lorvenia.ui.adapter;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Magzine;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.MSX;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 杂志视图适配器
 */
public class MagzineListAdapter extends AmazingAdapter {

	/**
	 * Null until the first page arrives; getCount treats null as empty.
	 */
	private List<Magzine> magzineList;
	private BaseActivity mActivity;
	private LoaderConstant imageLoader;

	/**
	 * Pixel sizes converted once from 10, 15 and 25 dp; headerSize is the size passed to the
	 * loader for the editor avatar.
	 */
	private int padding_10=0;
	private int padding_15=0; 
	private int headerSize=0;
	/**
	 * Edge length of both the cover and the text block: the screen width less five 10 dp paddings,
	 * halved. On a 1080 px wide screen where 10 dp is 30 px, this is (1080 - 150) / 2 = 465.
	 */
	private int itemSize;
	
	public MagzineListAdapter(BaseActivity activity){
		mActivity=activity;
		DisplayMetrics dm=mActivity.getResources().getDisplayMetrics();
		
		padding_10=DimensionUtil.dipTopx(10, activity);
		padding_15=DimensionUtil.dipTopx(15, activity);
		headerSize=DimensionUtil.dipTopx(25, activity);
		
		itemSize=(dm.widthPixels-padding_10*5)/2;
		MSX.print(TAG, "cover-img-size: "+itemSize+"px");
		
		imageLoader=LoaderConstant.getInstance(mActivity);
		setAutomaticNextPageLoading();
	}
	
	/**
	 * Sends one page request for the city held by ProfileConstant, with state always 2; city 5 and
	 * page 3 give city_id=5&state=2&page=3.
	 */
	public void request(final int page,MSXJsonHttpResponseHandler handler){
		
		int cityId=ProfileConstant.getInstance(mActivity).getCityId();
		int state=2;
		
		String append=String.format("city_id=%s&state=%s&page=%s", cityId,state,page);
		HTTPREQ.FOODZINE_WEEKLY_LIST.execute(append, null, handler);
	}
	
	/**
	 * The first page becomes magzineList itself and later pages append to it. More pages are
	 * signalled only while page is below pageTotal.
	 */
	public void addData(List<Magzine> newlist,int page,int pageTotal){
		if(magzineList==null){
			magzineList=newlist;
		}else{
			magzineList.addAll(newlist);
		}
		if(page<pageTotal){
			notifyMayHaveMorePages();
		}else{
			notifyNoMorePages();
		}
	}
	
	@Override
	public void clear() {
		super.clear();
		if(magzineList!=null){
			magzineList.clear();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return magzineList==null?0:magzineList.size();
	}

	@Override
	public Object getItem(int position) {
		return magzineList.get(position);
	}

	@Override
	protected void onNextPageRequested(final int page) {
		MSXJsonHttpResponseHandler handler=new MSXJsonHttpResponseHandler(mActivity){
			@Override
			protected void onMSXSuccess(JSONObject response) {
				String result=response.optString("result");
				// A missing page_total reads as 0, so addData then signals that no more pages
				// remain.
				int page_total=response.optInt("page_total");
				
				Type type = new TypeToken<List<Magzine>>() {}.getType();  
				
				List<Magzine> newlist=new Gson().fromJson(result, type);
				
				addData(newlist, page, page_total);
				nextPage();
			}
			@Override
			protected void onMSXFinish() {
				// Clears the base class's isRequest flag when the handler's finish callback runs.
				isRequest=false;
			}
		};
		request(page, handler);
	}
	
	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		Magzine zine=magzineList.get(position);
		
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView=mActivity.getLayoutInflater().inflate(R.layout.magzine_list_item, null);
			viewHolder=new ViewHolder();
			
			// The cover ImageView is built in code rather than taken from the layout, so it can be
			// added to mainLayout on either side of descLayout.
			viewHolder.coverimg=new ImageView(mActivity);
			viewHolder.coverimg.setPadding(padding_15, padding_15, padding_15, padding_15);
			viewHolder.coverimg.setBackgroundResource(R.drawable.photo_bg);
			viewHolder.coverimg.setScaleType(ImageView.ScaleType.FIT_XY);
			
			viewHolder.mainLayout=(LinearLayout) convertView.findViewById(R.id.magzine_list_item_main_layout);
			viewHolder.editorimg=(ImageView) convertView.findViewById(R.id.magzine_list_item_editor_img);
			viewHolder.issues=(TextView) convertView.findViewById(R.id.magzine_list_item_issues);
			viewHolder.title=(TextView) convertView.findViewById(R.id.magzine_list_item_title);
			viewHolder.editor=(TextView) convertView.findViewById(R.id.magzine_list_item_editor);
			viewHolder.descLayout=(LinearLayout) convertView.findViewById(R.id.magzine_list_item_desc_layout);
			
			// The text block is fixed to the same square size as the cover.
			viewHolder.descLayout.getLayoutParams().width=itemSize;
			viewHolder.descLayout.getLayoutParams().height=itemSize;
			
			convertView.setTag(viewHolder);
		}else{
			 viewHolder=(ViewHolder) convertView.getTag();
		}
		// Both children are detached and added again on every bind, because a recycled row may
		// hold them in the other order.
		viewHolder.mainLayout.removeAllViews();
		
		// A fresh LayoutParams object is used on each bind, so a margin set for one side never
		// carries over to the other. Odd rows put the text on the left and the cover on the right
		// with a left margin; even rows are the reverse with a right margin.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(itemSize, itemSize);
		viewHolder.coverimg.setLayoutParams(params);
		
		if (position%2!=0) {
			params.leftMargin=padding_10;
			viewHolder.mainLayout.addView(viewHolder.descLayout);
			viewHolder.mainLayout.addView(viewHolder.coverimg);
		}else{
			params.rightMargin=padding_10;
			viewHolder.mainLayout.addView(viewHolder.coverimg);
			viewHolder.mainLayout.addView(viewHolder.descLayout);
		}
		
		
		String coverImg=IMAGESIZE.MAGZINE_COVER_IMG_NORMAL.getSpecialSize(zine.getPicture_url());
		// Covers 280 px or wider use the big size variant. The loader target is the cover less its
		// 15 dp padding on both sides, for example 465 - 2 * 45 = 420 when 15 dp is 45 px.
		if (itemSize>=280) {
			coverImg=IMAGESIZE.MAGZINE_COVER_IMG_BIG.getSpecialSize(zine.getPicture_url());
		}
		
		imageLoader.load(coverImg, viewHolder.coverimg, itemSize-padding_15*2);
		
		viewHolder.issues.setText(String.format("刊号: %s", zine.getSerial_number()));
		viewHolder.title.setText(zine.getTitle());
		viewHolder.editor.setText(String.format("主编：%s", zine.getUser_name()));
		
		// A missing editor avatar falls back to the default drawable, which also replaces an
		// avatar left over from a recycled row.
		if (TextUtils.isEmpty (zine.getUser_image())){
			viewHolder.editorimg.setImageResource(R.drawable.default_avatar);
		}else{
			String userImg=IMAGESIZE.MAGZINE_EDITOR_AVATAR.getSpecialSize(zine.getUser_image());
			imageLoader.load(userImg, viewHolder.editorimg, headerSize);
		}
		return convertView;
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		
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
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder{
		LinearLayout mainLayout;
		ImageView editorimg;
		TextView issues;
		TextView title;
		TextView editor;
		ImageView coverimg;
		LinearLayout descLayout;
	}
}
