package com.lorvenia.pojo;

/**
 * A picture's detail (TWEET_DETAIL_INFO) and the pictures in UserBase's last_picture_list. The
 * lists in the detail response are read from the JSON by the detail screen itself.
 */
public class FoodDetailData extends IndexPicture {

	private static final long serialVersionUID = -2871537605428147126L;

	private long id;

	public long getId() {
		return id;
	}
}
