package com.lorvenia.pojo;

import java.io.Serializable;

/**
 * A food as the food pickers and a place's food_list hold it.
 */
public class FoodBase implements Serializable {

	private static final long serialVersionUID = 5182930264716354710L;

	private long food_id;
	private String food_name;

	public long getFood_id() {
		return food_id;
	}

	public String getFood_name() {
		return food_name;
	}
}
