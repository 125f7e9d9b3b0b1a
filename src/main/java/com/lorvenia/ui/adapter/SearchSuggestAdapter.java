package com.lorvenia.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvotro.R;

import java.util.List;

/**
 * The search suggestions under the search box, one text per row. FoodListAdapter shows its foods
 * the same way.
 */
public class SearchSuggestAdapter<T> extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<T> list;

	public SearchSuggestAdapter(Activity activity) {
		mInflater = LayoutInflater.from(activity);
	}

	public void setList(List<T> list) {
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
		TextView tip;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.simple_list_item, null);
			tip = (TextView) convertView.findViewById(R.id.simple_list_item_t1);
			convertView.findViewById(R.id.simple_list_item_t2).setVisibility(View.GONE);
			convertView.setTag(tip);
		} else {
			tip = (TextView) convertView.getTag();
		}
		tip.setText(textOf(list.get(position)));
		return convertView;
	}

	protected String textOf(T item) {
		return String.valueOf(item);
	}

}
