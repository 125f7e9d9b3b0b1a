package com.lorvenia.ui.adapter;

import android.app.Activity;

import com.lorvenia.pojo.FoodBase;

/**
 * The food list of the food/place picker, one name per row. It is not a PlaceListAdapter
 * subclass: ChoseFoodPlaceAcp tells the two apart with instanceof.
 */
public class FoodListAdapter extends SearchSuggestAdapter<FoodBase> {

	public FoodListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected String textOf(FoodBase item) {
		return item.getFood_name();
	}
}
