/*
 * Lists places in a simple two-line layout showing the name and the address. setList stores the
 * given list. If the profile holds a last uploaded place name, it also inserts that place at the
 * top, with a marker address as the recent-share row. getView shows the recent-share row's name in
 * red.
 */
package com.lorvenia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.pojo.PlaceBase;
import com.welvotro.R;

import java.util.List;

public class PlaceListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PlaceBase> list;
	private Context context;
	
	/**
	 * The list is kept by reference, so the extra entry is inserted into the caller's own list.
	 * Nothing is added when the stored name is empty, and the entry is dropped when the list is
	 * null.
	 */
	public void setList(List<PlaceBase> list){
		this.list=list;
		
		// 添加一个条目：
		ProfileConstant profile = ProfileConstant.getInstance(context);
		// The stored id and name build a new PlaceBase. Its address is the marker text that
		// getView later compares against.
		long lastPlaceId = profile.getLastUploadPlaceId();
		String lastPlaceName = profile.getLastUploadPlaceName();
		if (lastPlaceName.length() > 0) {
			PlaceBase place = new PlaceBase();
			place.setPlace_id(lastPlaceId);
			place.setPlace_name(lastPlaceName);
			place.setAddress("最近分享的餐馆");
			if (list != null) {
				list.add(0, place);
			}
		}
	}
	
	public PlaceListAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list, before setList, gives an empty view.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when the recent-share row is inserted.
		return position;
	}

	
	static class ViewHolder {
		TextView placename;
		TextView address;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ViewHolder caches both text views in the row's tag, so findViewById runs only when a
		// row is inflated.
		PlaceBase place = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.simple_list_item, null);
			holder = new ViewHolder();
			holder.placename = (TextView) convertView.findViewById(R.id.simple_list_item_t1);
			holder.address = (TextView) convertView.findViewById(R.id.simple_list_item_t2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.placename.setText(place.getPlace_name());
		holder.address.setText(place.getAddress());
		// Both colours are set because rows are recycled: red for the recent-share row, black for
		// all others.
		if (place.getAddress().equals("最近分享的餐馆")) {
			holder.placename.setTextColor(Color.RED);
		} else {
			holder.placename.setTextColor(Color.BLACK);
		}
		return convertView;
	}

}
