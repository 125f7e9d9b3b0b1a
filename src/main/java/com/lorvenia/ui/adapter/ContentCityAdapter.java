/*
 * Shows a list of labelled city groups as one flat ListView and displays a header on the first row
 * of each group. getCount, getItem, getSectionForPosition and getPositionForSection each walk the
 * groups while adding their sizes to a running offset. A row's position is therefore the number of
 * cities in earlier groups plus its index within its own group. Section titles come from one
 * character per group in mSections, except for the fixed titles used at rows 0 and 1.
 */
package com.lorvenia.ui.adapter;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvenia.pojo.City;
import com.welvotro.R;

import java.util.List;

public class ContentCityAdapter extends BaseAdapter implements
		SectionIndexer {

	private List<Pair<String, List<City>>> all;
	private String mSections = "";
	private Activity mActivity;

	public ContentCityAdapter(List<Pair<String, List<City>>> all,
			Activity mActivity) {
		this.all = all;
		this.mActivity = mActivity;
	}

	public void setSections(String sections) {
		this.mSections = sections;
	}

	/**
	 * mSections must hold a character for every group, since the title is indexed by the row's
	 * section. Rows 0 and 1 are overridden, and row 1 only reaches here when the first group holds
	 * exactly one city, because headers are shown only on a group's first row.
	 */
	private String getSectionHeaderTitle(int position) {
		String starttag = getSections()[getSectionForPosition(position)];
		if (position == 0) {
			// 当前定位城市
			starttag = "\u5f53\u524d\u5b9a\u4f4d\u57ce\u5e02";
		} else if (position == 1) {
			// 热门城市
			starttag = "\u70ed\u95e8\u57ce\u5e02";
		}
		return starttag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.switch_city_item, null);
		}
		TextView city_name = (TextView) convertView
				.findViewById(R.id.switch_city_item_name);
		City city = getItem(position);
		city_name.setText(city.getCity_name());

		// If this item hasn't the same section header than its previous one
		// (or it is the first element),
		// make the header visible.
		int section = getSectionForPosition(position);
		boolean displaySectionHeaders = (getPositionForSection(section) == position);

		TextView lSectionTitle = (TextView) convertView
				.findViewById(R.id.switch_city_item_header);
		if (displaySectionHeaders) {
			lSectionTitle.setText(getSectionHeaderTitle(position));
			lSectionTitle.setVisibility(View.VISIBLE);
		} else {
			lSectionTitle.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped to the first or last group. Example with group sizes
		// 1, 3 and 5: section 2 returns 1 + 3 = 4, and section 7 is clamped to 2 and also returns
		// 4. With no groups the loop never runs and 0 is returned.
		if (section < 0)
			section = 0;
		if (section >= all.size())
			section = all.size() - 1;
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (section == i) { // For all sections
				return c;
			}
			c += all.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Example with group sizes 1, 3 and 5: position 5 misses the ranges 0–0 and 1–3 and falls
		// in 4–8, giving section 2. Positions at or past the total return -1.
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (position >= c && position < c + all.get(i).second.size()) {
				return i;
			}
			c += all.get(i).second.size();
		}
		return -1;
	}

	@Override
	public String[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	@Override
	public int getCount() {
		int res = 0;
		for (int i = 0; i < all.size(); i++) {
			res += all.get(i).second.size();
		}
		return res;
	}

	@Override
	public City getItem(int position) {
		// Returns null for a position outside every group.
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (position >= c && position < c + all.get(i).second.size()) {
				return all.get(i).second.get(position - c);
			}
			c += all.get(i).second.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
