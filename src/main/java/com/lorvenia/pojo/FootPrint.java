package com.lorvenia.pojo;

import java.util.List;

/**
 * One day of a user's food print (PROFILE_FOOD_LIST): the date (yyyy-MM-dd), how many pictures
 * were shared that day, and the pictures.
 */
public class FootPrint {

	private String date;
	private int count;
	private List<FootPrintSimplePic> piclist;

	public String getDate() {
		return date;
	}

	public int getCount() {
		return count;
	}

	public List<FootPrintSimplePic> getPiclist() {
		return piclist;
	}
}
