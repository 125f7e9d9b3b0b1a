/*
 * Shows a place's recommended dishes two to a row, fetched page by page by place id.
 * getFoodDetailDataExList pairs up each page from the server into PlaceRecDishEx items, one per
 * row, and addData appends these to list before telling the base class whether more pages remain.
 * getAmazingView fills the left half of a row, and the right half when present, through
 * setItemLayout. setItemLayout sizes the cell, loads the picture, sets a rank badge for the first
 * three dishes and builds the likes and price text. Clicks on a cell go to the host activity,
 * which must be a PlaceRecDishActivity.
 */
package com.lorvenia.ui.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.PlaceRecDishActivity;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.PlaceRecDish;
import com.lorvenia.util.DimensionUtil;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaginationSightingAdapter extends AmazingAdapter {

	protected BaseActivity activity;
	
	/**
	 * Identifies the place whose dishes are shown; it is sent as place_id in every page request.
	 */
	private long placeId;

	/**
	 * Set once in the constructor: the square picture edge, and the cell width and height, which
	 * add 12 dp and 47 dp to that edge.
	 */
	private int imagePixel;/**图片尺寸*/
	private int layoutWidthPixel;/**布局宽*/
	private int layoutHeightPixel;/**布局高*/
	
	/**图片加载打包者*/
	private LoaderConstant imageLoader;
	
	/**菜品详情的数据（需要按照差异分离数据，1条数据1个Item，2条数据1个Item）*/
	private List<PaginationSightingAdapter.PlaceRecDishEx> list;
	
	/**
	 * Returns the thumbnail URL of the first dish in the first row, or null when list is null or
	 * empty.
	 */
	public String getFirstImageUrl(){
		if(list!=null&&list.size()>0){
			return IMAGESIZE.WEIXIN_THUMB_PIC.getSpecialSize(list.get(0).first.getPicture_url());
		}else{
			return null;
		}
	}
	
	/**
	 * Pairs dishes in order, taking two at a time while both exist. An odd count leaves the last
	 * dish in a row whose second half is null. Five dishes give (0,1), (2,3), (4,null), and an
	 * empty page gives no rows.
	 */
	private ArrayList<PaginationSightingAdapter.PlaceRecDishEx> getFoodDetailDataExList(List<PlaceRecDish> newlist){
		ArrayList<PaginationSightingAdapter.PlaceRecDishEx> exList=new ArrayList<PlaceRecDishEx>();
		for(int i=0;i<newlist.size()&&i+1<newlist.size();i=i+2){
			PlaceRecDish frist=newlist.get(i);
			PlaceRecDish last=newlist.get(i+1);
			PaginationSightingAdapter.PlaceRecDishEx foodDetailDataEx=new PaginationSightingAdapter.PlaceRecDishEx(frist, last);
			exList.add(foodDetailDataEx);
		}
		if(newlist.size()%2>0){
			PaginationSightingAdapter.PlaceRecDishEx feedEx=new PaginationSightingAdapter.PlaceRecDishEx(newlist.get(newlist.size()-1),null);
			exList.add(feedEx);
		}
		return exList;
	}
	
	/**
	 * 根据屏幕宽度计算图片单边高度（long edge）
	 */
	private int computeImagePixel(){
		// Screen width less 54 dp, halved: (1080 - 162) / 2 = 459 px when 54 dp is 162 px.
		return (DimensionUtil.getScreenWidth(activity)-DimensionUtil.dipTopx(54, activity))/2;
	}

	/**
	 * One list row; last is null when the row holds a single dish.
	 */
	static class PlaceRecDishEx{
		PlaceRecDish first;
		PlaceRecDish last;
		public PlaceRecDishEx(PlaceRecDish first,PlaceRecDish last){
			this.first=first;
			this.last=last;
		}
	}
	
	public PaginationSightingAdapter(BaseActivity activity,long placeId){
		this.placeId=placeId;
		this.activity=activity;
		imagePixel=computeImagePixel();
		layoutWidthPixel=imagePixel+DimensionUtil.dipTopx(12, activity);
		layoutHeightPixel=imagePixel+DimensionUtil.dipTopx(47, activity);
		/**设置自动分页*/
		setAutomaticNextPageLoading();
		imageLoader=LoaderConstant.getInstance(activity);
	}
	
	@Override
	public void clear() {
		super.clear();
		if(list!=null){
			list.clear();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Each page is paired on its own before it is appended, so pairing never spans two pages.
	 * Paging continues only while page is below pageTotal.
	 */
	public void addData(List<PlaceRecDish> newlist,int page,int pageTotal){
		if(list==null){
			list=getFoodDetailDataExList(newlist);
		}else{
			list.addAll(getFoodDetailDataExList(newlist));
		}
		if(page<pageTotal){
			notifyMayHaveMorePages();
		}else{
			notifyNoMorePages();
		}
	}
	
	/**
	 * Builds the parameter string for one page, for example place_id=7&page=2.
	 */
	public String getReqSightsUrl(int page){
		StringBuffer sb=new StringBuffer();
		sb.append("place_id="+placeId);
		sb.append("&page="+page);
		return sb.toString();
	}
	
	public void request(final int page,MSXJsonHttpResponseHandler handler){
		HTTPREQ.PLACE_DETAIL_SIGHTINGS.execute(getReqSightsUrl(page), null, handler);
	}
	
	@Override
	protected void onNextPageRequested(final int page) {
		
		MSXJsonHttpResponseHandler handler=new MSXJsonHttpResponseHandler(activity){
			@Override
			protected void onMSXSuccess(JSONObject response) {
				Type type = new TypeToken<List<PlaceRecDish>>() {}.getType();  
				int page_total=response.optInt("page_total");
				// The result field holds the dish array as a JSON string, which Gson turns into
				// PlaceRecDish objects. A missing page_total reads as 0, which stops further
				// paging.
				List<PlaceRecDish> newlist=new Gson().fromJson(response.optString("result"), type);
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
	
	class ViewHolder{
		FrameLayout leftLayout;
		FrameLayout rightLayout;
	}
	
	private void setItemLayout(FrameLayout layout,PlaceRecDish pic,int index){
		// Visibility is switched back on because getAmazingView hides the right cell for
		// single-dish rows, and that view may be recycled.
		layout.setVisibility(View.VISIBLE);
		layout.getLayoutParams().width=layoutWidthPixel;
		layout.getLayoutParams().height=layoutHeightPixel;
		
		/**设置Item中间的图片尺寸（等宽等高）*/
		ImageView img=(ImageView) layout.findViewById(R.id.gallery_detail_itemimg_for_recdish);
		FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)img.getLayoutParams();
		layoutParams.width=imagePixel;
		layoutParams.height=imagePixel;
		img.setLayoutParams(layoutParams);
		
		String url=IMAGESIZE.PLACE_DETAIL_SIGHTITEM_PIC.getSpecialSize(pic.getPicture_url());
		imageLoader.load(url, img,imagePixel);
		
		ImageView rankImg=(ImageView) layout.findViewById(R.id.gallery_detail_itemimg_for_rank);
		// index is the dish's position across all rows, so only dishes 0, 1 and 2 get a top badge.
		// Resource 0 clears any badge left on a recycled cell.
		switch (index) {
			case 0:
				rankImg.setImageResource(R.drawable.sight_top1);
				break;
			case 1:
				rankImg.setImageResource(R.drawable.sight_top2);
				break;
			case 2:
				rankImg.setImageResource(R.drawable.sight_top3);
				break;
			default:
				rankImg.setImageResource(0);
		}
		
		/**美食名称*/
		TextView foodnameT=(TextView) layout.findViewById(R.id.gallery_detail_item_foodname_for_recdish);
		foodnameT.setText(pic.getFood_name());
		
		/**宝贝详情*/
		TextView othersT=(TextView) layout.findViewById(R.id.gallery_detail_item_others_for_recdish);
		SpannableStringBuilder ssb=new SpannableStringBuilder();
		// The count's digits are coloured red, so for 12 likes the span covers characters 0 to 2.
		if(pic.getWant_it_total()>0){
			String totalStr=String.valueOf(pic.getWant_it_total());
			ssb.append(String.format("%s人喜欢", totalStr));
			ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.red)), 0, totalStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(pic.getFood_price()>0){
			// start skips the leading space appended below, so the red span covers only the price
			// digits. After the five-character likes text, a price of 35 spans characters 6 to 8;
			// with no likes text, start is 1.
			int start=ssb.length()+1;
			String price=String.valueOf(pic.getFood_price());
			ssb.append(String.format(" %s元", price));
			ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.red)), start, start+price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// With neither a likes count nor a price, the text view is hidden.
		if(ssb.length()==0){
			othersT.setVisibility(View.GONE);
		}else{
			othersT.setVisibility(View.VISIBLE);
			othersT.setText(ssb);
		}
		
		// The dish is tagged on the cell for the click handler. The cast requires the host
		// activity to be a PlaceRecDishActivity and throws ClassCastException otherwise.
		layout.setTag(pic);
		layout.setOnClickListener((PlaceRecDishActivity)activity);
	}
	
	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater=activity.getLayoutInflater();
		
		PaginationSightingAdapter.PlaceRecDishEx picEx=list.get(position);
		PaginationSightingAdapter.ViewHolder holder=new PaginationSightingAdapter.ViewHolder();
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.place_detail_sightlist_gallery, null);
			
			holder.leftLayout=(FrameLayout) convertView.findViewById(R.id.place_detail_sighting_list_item_left);
			holder.rightLayout=(FrameLayout) convertView.findViewById(R.id.place_detail_sighting_list_item_right);
			
			convertView.setTag(holder);
		}else{
			 holder=(PaginationSightingAdapter.ViewHolder) convertView.getTag();
		}
		// Row p shows dishes 2p and 2p+1, and those numbers drive the rank badge index.
		setItemLayout(holder.leftLayout, picEx.first,position*2);
		if(picEx.last!=null){
			setItemLayout(holder.rightLayout, picEx.last,position*2+1);
		}else{
			// Single-dish rows hide the right cell; setItemLayout shows it again if the view is
			// reused for a full row.
			holder.rightLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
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
	public void configurePinnedHeader(View header, int position, int alpha) {
		
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		
	}
}
