package com.lorvenia.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

/**
 * Areas of a city with their child areas. childList.get(i) holds the children of groupList.get(i).
 */
public class RegionExpandableListViewaAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<RegionItem> groupList;
	private List<List<RegionItem>> childList;

	public RegionExpandableListViewaAdapter(Activity activity, List<RegionItem> groupList,
			List<List<RegionItem>> childList) {
		mInflater = LayoutInflater.from(activity);
		this.groupList = groupList;
		this.childList = childList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<RegionItem> children = childList.get(groupPosition);
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return bindText(convertView, parent, android.R.layout.simple_expandable_list_item_1,
				groupList.get(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return bindText(convertView, parent, android.R.layout.simple_list_item_1,
				childList.get(groupPosition).get(childPosition));
	}

	/**
	 * Children are clicked to pick an area.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View bindText(View convertView, ViewGroup parent, int layout, RegionItem item) {
		if (convertView == null) {
			convertView = mInflater.inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.area);
		return convertView;
	}

	/**
	 * An area as REGION_LIST gives it: id and area.
	 */
	public static class RegionItem implements Serializable {
		private static final long serialVersionUID = 7302917563420218831L;

		public int id;
		public String area;

		public RegionItem(int id, String area) {
			this.id = id;
			this.area = area;
		}
	}
}
