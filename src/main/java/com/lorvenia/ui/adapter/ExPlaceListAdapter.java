/*
 * Shows a paged list of places loaded from one of several HTTP endpoints, chosen by the list view
 * id given to the constructor. AmazingAdapter's requestNextPage schedules onNextPageRequested with
 * the page after the current counter. That method sends the matching request through request,
 * parses the result array with Gson, appends it with addData and advances the counter. addData
 * compares the page with page_total to switch automatic loading on or off. The isRequest flag is
 * cleared when every request finishes, so only one page load is pending at a time.
 */
package com.lorvenia.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.NearByPlace;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.MSX;
import com.welvotro.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class ExPlaceListAdapter extends AmazingAdapter {
    
	private Activity activity;
	private List<NearByPlace> placeList;
	private int cuisineImgSize;// 菜系图标尺寸
    
    /**
     * Chooses the HTTP endpoint in request and, in the constructor, whether automatic next-page
     * loading is enabled.
     */
    private int listViewId;
    /**
     * Appended verbatim after the other parameters with no separator, so it must start with & to
     * add parameters. For example, &x=1 on page 2 ends the query with &page=2&x=1 (nearby lists
     * add &correct_offset=0 before it).
     */
    private String requestParamEx;// 扩展请求参数
    
    private ProfileConstant profile;
	
	public ExPlaceListAdapter(Activity activity, int listViewId) {
		cuisineImgSize = DimensionUtil.dipTopx(100.0F, activity);
		profile = ProfileConstant.getInstance(activity);
		this.activity = activity;
		this.listViewId = listViewId;
		// Automatic loading is enabled only for these four ids. For the favourites list, reaching
		// the last row never triggers a request by itself.
		switch (listViewId) {
	        case R.id.placelist_searchplace_listview: 
	        case R.id.placelist_week_topview_listview: 
	        case R.id.placelist_all_topview_listview: 
	        case R.id.index_nearby_place_listview: 
	            setAutomaticNextPageLoading();
	            break;
	        default: 
        }
	}
    
    public String getNearbyPlaceReq(int page) {
        StringBuffer sb = new StringBuffer();
        sb.append("lat=" + profile.getLat());
        sb.append("&lng=" + profile.getLng());
        sb.append("&page=" + page);
        sb.append("&correct_offset=0");
        if (!TextUtils.isEmpty(requestParamEx)) {
            sb.append(requestParamEx);
        }
        return sb.toString();
    }
    
    public String getReqFavPlace(int page) {
        StringBuffer sb = new StringBuffer();
        sb.append("session_id=" + profile.getSessionid());
        sb.append("&page=" + page);
        return sb.toString();
    }
    
    public String getReqSearchPlace(int page) {
        StringBuffer sb = new StringBuffer();
        sb.append("city_id=" + profile.getCityId());
        sb.append("&lat=" + profile.getLat());
        sb.append("&lng=" + profile.getLng());
        sb.append("&page=" + page);
        if (!TextUtils.isEmpty(requestParamEx)) {
            sb.append(requestParamEx);
        }
        return sb.toString();
    }
    
    public String getReqTopview(int page) {
        StringBuffer sb = new StringBuffer();
        sb.append("city_id=" + profile.getCityId());
        sb.append("&lat=" + profile.getLat());
        sb.append("&lng=" + profile.getLng());
        sb.append("&page=" + page);
        return sb.toString();
    }
    
    @Override
    public void clear() {
    	// super.clear resets the saved scroll position and the page counter. The list is emptied
    	// in place because it may be the very list passed to the first addData call.
    	super.clear();
    	if(placeList != null) {
    		placeList.clear();
    	}
        notifyDataSetChanged();
    }
    
    /**
     * The first batch is adopted as the list itself rather than copied, and later batches are
     * appended. Example: page 2 of a page_total of 5 keeps the last-row trigger active, while page
     * 5 of 5 calls notifyNoMorePages and turns it off.
     */
    public void addData(List<NearByPlace> newplaceList, int page, int pageTotal) {
        if(placeList == null) {
            placeList = newplaceList;
        } else {
            placeList.addAll(newplaceList);
        }
        if(page < pageTotal) {
            notifyMayHaveMorePages();
        } else {
            notifyNoMorePages();
        }
    }
    
    public void request(int page, MSXJsonHttpResponseHandler handler) {
        switch (listViewId) {
	        case R.id.placelist_searchplace_listview: 
	            HTTPREQ.SEARCH_PLACE_LIST.execute(getReqSearchPlace(page), null, handler);
	            break;
	        case R.id.placelist_week_topview_listview: 
	            HTTPREQ.PLACE_WEEK_TOPVIEW_LIST.execute(getReqTopview(page), null, handler);
	            break;
	        case R.id.placelist_all_topview_listview: 
	            HTTPREQ.PLACE_ALL_TOPVIEW_LIST.execute(getReqTopview(page), null, handler);
	            break;
	        case R.id.index_favplace_listview: 
	            // Favourites use the logged-in or the anonymous endpoint depending on login state,
	            // with the same parameters for both. An unknown list id sends no request at all.
	            if(ProfileConstant.getInstance(activity).isLogin()) {
	                HTTPREQ.PROFILE_FAV_PLACE_LIST.execute(getReqFavPlace(page), null, handler);
	            } else {
	                HTTPREQ.PROFILE_FAV_PLACE_ANONYMOUS_LIST.execute(getReqFavPlace(page), null, handler);
	            }
	            break;
	        case R.id.index_nearby_place_listview: 
	            HTTPREQ.NEARBY_PLACE_LIST.execute(getNearbyPlaceReq(page), null, handler);
	            break;
	        default: 
        }
    }
	
	@Override
	protected void onNextPageRequested(final int page) {
	    MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(activity) {
			@Override
			protected void onMSXSuccess(JSONObject response) {
				String result = response.optString("result");
				Type type = new TypeToken<List<NearByPlace>>(){}.getType(); 
				List<NearByPlace> placeList = new Gson().fromJson(result, type);
				// A missing page_total reads as 0, so any page counts as the last one.
				int pageTotal = response.optInt("page_total");
				addData(placeList, page, pageTotal);
				// The counter advances only on success, so a failed page is asked for again by the
				// next request.
				nextPage();
			}
			@Override
			protected void onMSXFinish() {
				// Cleared on every outcome so requestNextPage can schedule another load. While it
				// is true, further calls to requestNextPage are ignored.
				isRequest = false;
			}
		};
		request(page, handler);
	}
	
	@Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
		final NearByPlace place = placeList.get(position);
        ViewHolder holder;
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.index_nearby_place_item, null);
            holder = new ViewHolder();
            holder.placename = (TextView) convertView.findViewById(R.id.index_nearby_place_item_placename);
            holder.cuisine_img = (ImageView) convertView.findViewById(R.id.index_nearby_place_item_cuisine_img);
            // The icon is sized to 100dp in pixels once, when the row is inflated, and recycled
            // rows keep that size.
            holder.cuisine_img.getLayoutParams().height = cuisineImgSize;
            holder.cuisine_img.getLayoutParams().width = cuisineImgSize;
            MSX.print(TAG, "cuisineImgSize: " + cuisineImgSize);
            holder.category = (TextView) convertView.findViewById(R.id.index_nearby_place_item_category);
            holder.ratingBar = (ImageView) convertView.findViewById(R.id.index_nearby_place_item_ratingbar);
            holder.perprice = (TextView) convertView.findViewById(R.id.index_nearby_place_item_perprice);
            holder.walktime = (TextView) convertView.findViewById(R.id.index_nearby_place_item_walktime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.placename.setText(place.getPlace_name());
        
        // Visibility is set in both branches because a recycled row may still carry the other
        // state.
        if(TextUtils.isEmpty(place.getDistanceDesc())) {
        	holder.walktime.setVisibility(View.GONE);
        } else {
        	holder.walktime.setVisibility(View.VISIBLE);
        	holder.walktime.setText(place.getDistanceDesc());
        }
        
        if(place.getCategory_id() > 0) {
        	MSX.print(TAG, "CategoryDrawable: " + place.getCategoryDrawable());
        	LoaderConstant.getInstance(activity).loadStaticResource(place.getCategoryDrawable(), holder.cuisine_img);
        	holder.category.setText(place.getCategory());
        } else {
        	// Clearing the image stops a recycled row from showing an icon loaded for an earlier
        	// place.
        	holder.cuisine_img.setImageBitmap(null);
        	holder.category.setText(place.getCategory());
        }
        holder.perprice.setText(place.getPerPrice());
        // The star rating picks one of the drawable images through CommonUtil rather than a
        // RatingBar widget.
        int ratingBar_id = CommonUtil.getPlaceStarDrawId(place.getStar(), activity);
        holder.ratingBar.setImageResource(ratingBar_id);
        return convertView;
    }
	
	static class ViewHolder {
		TextView placename, category, perprice, walktime;
		ImageView ratingBar, cuisine_img;
    }
	
	@Override
	public int getCount() {
		return placeList == null ? 0 : placeList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return placeList.get(position);
	}
	
	/**
	 * Rows have no section headers: this method does nothing, and every position maps to section
	 * 0, which starts at position 0. As a result, getPinnedHeaderState never reports the pushed-up
	 * state.
	 */
	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		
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
	
	public void setRequestParamEx(String requestParamEx) {
		this.requestParamEx = requestParamEx;
	}
	
}
