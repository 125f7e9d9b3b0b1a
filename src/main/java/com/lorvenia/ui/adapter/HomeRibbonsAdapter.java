/*
 * Shows one home-screen row of three tappable labels: nearby food, nearby places and hot food.
 * getView fills the labels and tags each with its row position, and the adapter itself handles
 * their clicks. onClick reads the tag back, logs a MobclickAgent analytics event, and starts the
 * matching activity for a result with R.integer.result_go_index as the request code.
 */
package com.lorvenia.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.activity.FoodListActivity;
import com.lorvenia.activity.HotFoodActivity;
import com.lorvenia.activity.PlaceListActivity;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;

public class HomeRibbonsAdapter extends BaseAdapter implements View.OnClickListener {
	private Activity mActivity;
	private LayoutInflater mInflater;
	
	public HomeRibbonsAdapter(Activity act) {
		this.mActivity = act;
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// One row only, so position is always 0 in getView and onClick.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int positionId) {
		return positionId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.index_piclist_home_ribbons_item, null);
			holder.textView1 = (TextView) convertView.findViewById(R.id.index_home_ribbons_textview1);
			holder.textView2 = (TextView) convertView.findViewById(R.id.index_home_ribbons_textview2);
			holder.textView3 = (TextView) convertView.findViewById(R.id.index_home_ribbons_textview3);
			holder.separator1 = (ImageView) convertView.findViewById(R.id.index_home_ribbons_separator1);
			holder.separator2 = (ImageView) convertView.findViewById(R.id.index_home_ribbons_separator2);
			holder.separator3 = (ImageView) convertView.findViewById(R.id.index_home_ribbons_separator3);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//首页 美食类型
		if (position == 0) {
			holder.textView1.setText(R.string.index_nav_nearbyfood);
			// The icon goes to the left of the text, and the zeros leave the other sides empty.
			// The third label gets no icon here.
			holder.textView1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nearbyfood_btn_icon, 0, 0, 0);
			holder.textView2.setText(R.string.index_nav_nearbyplace);
			holder.textView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nearbystore_btn_icon, 0, 0, 0);
			holder.textView3.setText(R.string.index_nav_hotfood);
		
			
			// Set visible again on every bind, because a recycled view keeps its previous
			// visibility.
			holder.textView2.setVisibility(View.VISIBLE);
			holder.textView3.setVisibility(View.VISIBLE);
			
			holder.separator1.setVisibility(View.VISIBLE);
			holder.separator2.setVisibility(View.VISIBLE);
			holder.separator3.setVisibility(View.VISIBLE);
		}

		// The position travels in each label's tag so that onClick, shared by all three labels,
		// can tell which row was tapped.
		holder.textView1.setTag(position);
		holder.textView2.setTag(position);
		holder.textView3.setTag(position);
		
		holder.textView1.setOnClickListener(this);
		holder.textView2.setOnClickListener(this);
		holder.textView3.setOnClickListener(this);
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// The tag holds an Integer. Going through String.valueOf and Integer.valueOf turns it back
		// into an int, so tag 0 gives 0.
		int position = Integer.valueOf(String.valueOf(v.getTag()));
		
		switch (v.getId()) {
		case R.id.index_home_ribbons_textview1:
			if (position == 0) {
				MobclickAgent.onEvent(mActivity, "ZERG_nearby_food");
				
				intent = new Intent(mActivity, FoodListActivity.class);
				// The data URI carries the list type, here nearby. The activity class is named
				// explicitly, so the lorvenia scheme does not pick the target.
				intent.setData(Uri.parse(String.format("lorvenia://FoodList?type=%s", "nearby")));
			}
			// The resource id R.integer.result_go_index itself, not the integer value it names, is
			// passed as the request code.
			mActivity.startActivityForResult(intent, R.integer.result_go_index);
			break;
		case R.id.index_home_ribbons_textview2:
			if (position == 0) {
				MobclickAgent.onEvent(mActivity, "ZERG_nearby_place");
				
				intent = new Intent(mActivity, PlaceListActivity.class);
				intent.setData(Uri.parse(String.format("lorvenia://PlaceList?type=%s", "nearby")));
			}
			mActivity.startActivityForResult(intent, R.integer.result_go_index);
			break;
		case R.id.index_home_ribbons_textview3:
			MobclickAgent.onEvent(mActivity, "ZERG_hot_food");
			
			// Hot food needs no position check and no data URI, only the activity class.
			intent = new Intent(mActivity, HotFoodActivity.class);
			mActivity.startActivityForResult(intent, R.integer.result_go_index);
			break;
		default:
			break;
		}
	}
	
	static class ViewHolder {
		TextView textView1;
		TextView textView2;
		TextView textView3;
		
		ImageView separator1;
		ImageView separator2;
		ImageView separator3;
	}
	
}
