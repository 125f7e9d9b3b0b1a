/*
 * Base helper for building rows in a TableLayout from one shared item layout: subclasses inflate a
 * row with getRowById, fill its icon and two text lines with setRowContent, append it and divider
 * lines to the table, and pad it with setRowPadding. The click listener stored by setEvent is
 * shared by every row a subclass creates, so it must be set before rows are built.
 */
package com.lorvenia.ui.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvenia.util.DimensionUtil;
import com.welvotro.R;

public class CommonTableRow {

	protected Activity activity = null;
	protected TableLayout layout = null;
	protected OnClickListener rowClick = null;
	/**
	 * Placeholder pixel values; the constructor replaces both with 10 dp and 8 dp converted for
	 * the activity's screen density.
	 */
	private int dip_10 = 10;
	private int dip_8 = 8;

	public CommonTableRow(Activity activity, TableLayout layout) {
		this.activity = activity;
		this.layout = layout;
		dip_10 = DimensionUtil.dipTopx(10,activity);
		dip_8 = DimensionUtil.dipTopx(8,activity);
	}

	public void setEvent(OnClickListener rowClick) {
		this.rowClick = rowClick;
	}
	
	protected TableRow getRowById(int rowId){
		TableRow row;
		LayoutInflater mInflater = activity
				.getLayoutInflater();
		row = (TableRow) mInflater.inflate(
				R.layout.food_detail_how_item_new, null);
		// The id lets later code find this row through activity.findViewById, as
		// FoodDetailHowTableRow does for the address row.
		row.setId(rowId);

		return row;
	}
	
	protected void setRowContent(TableRow row, int drawId, String t1, String t2){
		ImageView image = (ImageView) row
				.findViewById(R.id.how_item_img);
		image.setImageResource(drawId);

		TextView text1 = (TextView) row.findViewById(R.id.how_item_text1);
		TextView text2 = (TextView) row.findViewById(R.id.how_item_text2);

		text1.setText(t1);
		// An empty or null second line is hidden with GONE, so the row collapses to a single line
		// instead of leaving blank space.
		if (TextUtils.isEmpty(t2)) {
			text2.setVisibility(View.GONE);
		} else {
			text2.setText(t2);
		}
	}

	protected void addLine(){
		View line = activity.getLayoutInflater().inflate(R.layout.horizontal_line, null);
		layout.addView(line);
	}
	
	protected void setRowPadding(TableRow row){
		row.setPadding(dip_10, dip_8, dip_10, dip_8);
	}
}
