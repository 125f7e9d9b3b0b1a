/*
 * Supplies pages for a first-run welcome pager. There are four pages: the first three each show
 * one of the three launch drawables stretched to fill, and the fourth is a transparent ImageView.
 * Each call builds a new view and ignores convertView.
 */
package com.lorvenia.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvotro.R;

public class FirstUserNavAdapter extends BaseAdapter {
	private Activity mActivity;
	
	private int[] welcomDrawable = new int[] {
			R.drawable.android_lanuch_1,
			R.drawable.android_lanuch_2,
			R.drawable.android_lanuch_3,
	};
	
	public FirstUserNavAdapter(Activity activity) {
		this.mActivity = activity;
	}
	
	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = new ImageView(mActivity);
		((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
			
		// the last page is left transparent
		if (position < getCount() -1) {
			((ImageView) view).setImageResource(welcomDrawable[position]);
		} else {
			((ImageView) view).setBackgroundResource(android.R.color.transparent);
		}
		
		return view;
	}
}
