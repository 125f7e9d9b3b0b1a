/*
 * Feeds a horizontal strip of hot-food pictures, with each cell showing the image, a wanted count
 * and a comment count. The list is fixed at construction, and a null list becomes an empty one, so
 * getCount gives 0 instead of failing.
 */
package com.lorvenia.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.pojo.IndexPicture;
import com.welvotro.R;

import java.util.ArrayList;
import java.util.List;

public class HotFoodHorizontalAdapter extends BaseAdapter {
	private List<IndexPicture> list;
	private BaseActivity mActivity;
	private LoaderConstant imageLoader;
	
	public HotFoodHorizontalAdapter(List<IndexPicture> list, BaseActivity activity, LoaderConstant imageLoader) {
		this.list = list == null ? new ArrayList<IndexPicture>() : list;
		this.mActivity = activity;
		this.imageLoader = imageLoader;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexPicture pic = list.get(position);
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.hot_food_hlist_item, null);
			
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.hot_food_hlist_item_img);
			holder.favCount = (TextView) convertView.findViewById(R.id.hot_food_hlist_favcount);
			holder.commentCount = (TextView) convertView.findViewById(R.id.hot_food_hlist_commentcount);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The URL is adjusted by IMAGESIZE.HOT_FOOD_PIC and loaded at the width given in the
		// image's layout params.
		String imageurl = IMAGESIZE.HOT_FOOD_PIC.getSpecialSize(pic.getPicture_url());
		imageLoader.load(imageurl, holder.image, holder.image.getLayoutParams().width);
		// Tags the image with its IndexPicture, so code holding the view can get back the picture
		// shown.
		holder.image.setTag(pic);
		
		// A zero count hides its label: 0 wanted hides favCount, while 12 shows "12". Both
		// branches set visibility because recycled cells keep their last state.
		if (pic.getWant_it_total() > 0) {
			holder.favCount.setVisibility(View.VISIBLE);
			holder.favCount.setText(String.valueOf(pic.getWant_it_total()));
		} else {
			holder.favCount.setVisibility(View.GONE);
		}
		
		if (pic.getComment_count() > 0) {
			holder.commentCount.setVisibility(View.VISIBLE);
			holder.commentCount.setText(String.valueOf(pic.getComment_count()));
		} else {
			holder.commentCount.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0, and stable ids are not reported.
		return 0;
	}

	class ViewHolder {
		ImageView image;
		TextView favCount;
		TextView commentCount;
	}
	
}
