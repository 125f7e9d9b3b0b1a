/*
 * Shows the avatars of users who liked a food as rows of fixed-size images in a TableLayout. The
 * constructor works out from the screen width how many images fit on one row. gen adds the first
 * row at once, and each later row is posted 800 ms after the previous one through the table's
 * handler, so rows appear progressively.
 */
package com.lorvenia.ui.module;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;

import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.util.DimensionUtil;
import com.welvotro.R;

import java.util.List;

public class FoodDetailLikeUserTableRow {
	
	private List<String> list;
	
	private TableLayout parentLayout;
	
	private Activity mActivity;
	
	private int rowPadding = 0;
	
	private int imageWidth = 0;
	
	private int imageSpace = 0;
	
	private int countPerLine;
	
	public FoodDetailLikeUserTableRow(Activity mActivity,List<String> list,TableLayout layout){
		this.mActivity = mActivity;
		this.parentLayout = layout;
		this.list = list;
		imageWidth = DimensionUtil.dipTopx(35, mActivity);
		rowPadding = DimensionUtil.dipTopx(6, mActivity);
		imageSpace = DimensionUtil.dipTopx(5, mActivity);
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		int rowAvailableWidth = metrics.widthPixels - (DimensionUtil.dipTopx(12.5f, mActivity)*2) - (rowPadding*2) ;
		// Each image counts its width plus its left spacing, with one spacing added to the
		// available width. Example: 443 px available, 35 px images and 5 px spacing give
		// (5+443)/40 = 11 per row.
		countPerLine = (imageSpace +rowAvailableWidth)/(imageWidth+imageSpace);
	}
	
	public void gen(){
		// An empty list still calls genOneRow(0, 0), which adds one padded row with no images.
		int maxCount = list.size()<countPerLine?list.size():countPerLine;
		genOneRow(0, maxCount);
	}
	
	private void genOneRow(final int startIndex,final int endIndex){
		if(parentLayout == null || endIndex>list.size() ){
			return ;
		}
		TableRow row = new TableRow(mActivity);
		row.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(params);
		List<String> sublist = list.subList(startIndex, endIndex);
		for (String url : sublist) {
			ImageView imageView = new ImageView(mActivity);
			android.widget.TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
					imageWidth, imageWidth);
			layoutParams.leftMargin = imageSpace;
			imageView.setLayoutParams(layoutParams);
			// Empty URLs show the default avatar instead of loading anything.
			if (TextUtils.isEmpty(url)) {
				imageView.setImageResource(R.drawable.default_avatar);
			} else {
				LoaderConstant
						.getInstance(mActivity)
						.load(IMAGESIZE.FOODDETAIL_LIKE_USER_PIC
								.getSpecialSize(url),
								imageView, imageWidth);
			}
			row.addView(imageView);
		}
		parentLayout.addView(row);
		if(endIndex<list.size()){
			// Without a handler, for example before the table is attached to a window, the
			// remaining rows are not scheduled.
			if(parentLayout.getHandler()!=null){
				parentLayout.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The next end index is capped at the list size. For example, 20 avatars
						// at 8 per row give rows 0–8 and 8–16, then 16–20, since only 4 remain.
						int index = list.size()-endIndex<countPerLine?list.size():endIndex+countPerLine;
						genOneRow(endIndex,index);
					}
				},800);
			}
		}
	}
	
}
