/*
 * Builds the location block of a food detail screen: an address row always, then a phone row and a
 * discount row only when the data has them, each preceded by a divider line. Call setEvent before
 * gen, since every row takes the listener held at build time.
 */
package com.lorvenia.ui.module;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvenia.pojo.FoodDetailData;
import com.welvotro.R;

public class FoodDetailHowTableRow extends CommonTableRow {

	private FoodDetailData foodDetail = null;
	
	public FoodDetailHowTableRow(Activity activity, TableLayout layout,  FoodDetailData foodDetail) {
		super(activity, layout);
		this.foodDetail = foodDetail;
	}

	public void gen(){
		setAddressRow();
		
		boolean hasPhone = false;
		hasPhone = !TextUtils.isEmpty(foodDetail.getPhone());
		
		boolean hasDiscount = false;
		hasDiscount = foodDetail.getIs_has_discount()>0;
		
		if (hasPhone) {
			addLine();
			setTelRow();
		}
		if (hasDiscount) {
			addLine();
			setDiscountRow();
		}
		
		// With no phone and no discount, the address row stands alone, so its top background is
		// swapped for the unique one. Padding is reapplied because setting a background can
		// replace a view's padding with the drawable's.
		if (!hasPhone && !hasDiscount) {
			TableRow row = (TableRow) activity.findViewById(R.id.food_detail_address_row);
			row.setBackgroundResource(R.drawable.group_row_unique);
			setRowPadding(row);
		}
	}
	
	private void setDiscountRow(){
		TableRow row = this.getRowById(R.id.food_detail_discount_row);
		TextView text1 = (TextView) row.findViewById(R.id.how_item_text1);
		// The first line is shrunk to 12 sp before content is set; passing null as the second line
		// hides it.
		text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setRowContent(row, R.drawable.store_discount,foodDetail.getDiscount_desc(), null);
		layout.addView(row);
		row.setOnClickListener(rowClick);
		row.setBackgroundResource(R.drawable.group_row_bottom);
		setRowPadding(row);
	}

	private void setAddressRow(){
		TableRow row = this.getRowById(R.id.food_detail_address_row);
		setRowContent(row, R.drawable.store_address,foodDetail.getPlace_name(), foodDetail.getAddress());
		layout.addView(row);
		row.setOnClickListener(rowClick);
		row.setBackgroundResource(R.drawable.group_row_top);
		setRowPadding(row);
	}

	private void setTelRow(){
		TableRow row = this.getRowById(R.id.food_detail_tel_row);
		setRowContent(row, R.drawable.store_detail_tel, foodDetail.getPhone(), null);
		layout.addView(row);
		row.setOnClickListener(rowClick);
		// The phone row is the group's last row unless a discount row follows it.
		if (foodDetail.getIs_has_discount()>0) {
			row.setBackgroundResource(R.drawable.group_row);
		}else{
			row.setBackgroundResource(R.drawable.group_row_bottom);
		}
		setRowPadding(row);
	}
}
