package com.lorvenia.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvenia.pojo.FoodBase;
import com.welvotro.R;

import java.util.List;

/**
 * The food list of the food/place picker, in the same rows as PlaceListAdapter. It is not a
 * PlaceListAdapter subclass: ChoseFoodPlaceAcp tells the two apart with instanceof.
 */
public class FoodListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FoodBase> list;

	public FoodListAdapter(Activity activity) {
		mInflater = LayoutInflater.from(activity);
	}

	public void setList(List<FoodBase> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView foodname;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.simple_list_item, null);
			foodname = (TextView) convertView.findViewById(R.id.simple_list_item_t1);
			// A food has no second line.
			convertView.findViewById(R.id.simple_list_item_t2).setVisibility(View.GONE);
			convertView.setTag(foodname);
		} else {
			foodname = (TextView) convertView.getTag();
		}
		foodname.setText(list.get(position).getFood_name());
		return convertView;
	}

}
