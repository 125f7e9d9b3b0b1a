/*
 * Shows a place's text-only sightings as a paged list, one row per dish, with a rank image for the
 * top five rows and the dish name. The superclass builds each page's URL through getReqSightsUrl.
 * request sends it as a PLACE_DETAIL_TEXT_SIGHTINGS call, and addData appends each page's results
 * and tells the base whether more pages remain. clear empties both the base state and the local
 * list.
 */
package com.lorvenia.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.PlaceRecDish;
import com.welvotro.R;

import java.util.List;

public class PaginationTextSightingAdapter extends PaginationSightingAdapter {
	private List<PlaceRecDish> list;
	
	public PaginationTextSightingAdapter(BaseActivity activity,long placeId) {
		super(activity, placeId);
	}

	@Override
    public void addData(List<PlaceRecDish> newlist, int page, int pageTotal) {
	    // The first page adopts the passed list itself, and later pages are appended to it, so
	    // rows stay in page order. For example, page 3 with pageTotal 3 reports no more pages,
	    // while page 2 of 3 allows another load.
	    if (list == null) {
	    	list = newlist;
	    } else {
	    	list.addAll(newlist);
	    } 
	    
	    if (page < pageTotal) {
        	notifyMayHaveMorePages();
        } else {
        	notifyNoMorePages();
        }
	    
    }

	@Override
    public void clear() {
	    // The superclass clears its own paging state first. The local list is then emptied and a
	    // change is notified, so getCount drops to 0.
	    super.clear();
    	if (list != null) {
    		list.clear();
    	}
    	
    	notifyDataSetChanged();
    }

	@Override
    public Object getItem(int position) {
	    return list.get(position);
    }

	@Override
    public void request(int page, MSXJsonHttpResponseHandler handler) {
		HTTPREQ.PLACE_DETAIL_TEXT_SIGHTINGS.execute(getReqSightsUrl(page),null, handler);
    }

	@Override
    public int getCount() {
	    // The list is null until the first page arrives, so the count is 0 before any data.
	    return list == null ? 0 : list.size();
    }
	
	@Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = new ViewHolder();
	    PlaceRecDish food = list.get(position);
	    if (convertView == null) {
	    	convertView = activity.getLayoutInflater().inflate(R.layout.place_recdish_text_item, null);
	    	holder = new ViewHolder();
	    	holder.rankImg = (ImageView)convertView.findViewById(R.id.place_recdish_item_img);
	    	holder.foodname = (TextView)convertView.findViewById(R.id.place_recdish_item_food_name);
	    	convertView.setTag(holder);
	    } else {
	    	holder = (ViewHolder)convertView.getTag();
	    }
	    
	    
	    // Positions 0 to 4 get a rank image from getTopImgResId, and any other position clears the
	    // image. A recycled row that once showed, say, position 2 therefore loses its badge when
	    // reused for position 5.
	    if (position <= 4) {
	    	holder.rankImg.setImageResource(food.getTopImgResId(position, activity));
	    } else {
	    	holder.rankImg.setImageBitmap(null);
	    }
	    
	    holder.foodname.setText(food.getFood_name());
	    return convertView;
    }
	
	
	class ViewHolder {
		ImageView rankImg;
		TextView foodname;
	}


}
