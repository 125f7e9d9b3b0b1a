/*
 * Dish record with plain accessors plus two helpers. One looks up a numbered drawable resource for
 * a ranked position. The other copies the user and food fields into a fresh TinyFood.
 */
package com.lorvenia.pojo;

import android.content.Context;

//餐厅推荐菜式
public class PlaceRecDish {
	
	private String food_name;
	private String picture_url;
	private String user_name;
	private long user_id;
	private String user_image;
	
	public String getUser_image() {
		return user_image;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public long getTweet_id() {
		return tweet_id;
	}

	public void setTweet_id(long tweet_id) {
		this.tweet_id = tweet_id;
	}

	public int getWant_it_total() {
		return want_it_total;
	}

	public void setWant_it_total(int want_it_total) {
		this.want_it_total = want_it_total;
	}

	public int getFood_price() {
		return food_price;
	}

	public void setFood_price(int food_price) {
		this.food_price = food_price;
	}
        //得到推荐菜图片的 id
	public int getTopImgResId(int index,Context context){
		// index is zero-based, so index 0 builds "food_top_1" and index 2 builds "food_top_3".
		// getIdentifier returns 0 when no drawable has that name in the app's package.
		String res_name= String.format("food_top_%s", index+1);
		return context.getResources().getIdentifier(res_name,"drawable",context.getPackageName());
	}
	
	/**
	 * These fields are declared below the methods that use them, which Java allows, and
	 * getTinyFood does not copy them.
	 */
	private long tweet_id;
	private int want_it_total;
	private int food_price;

	public TinyFood getTinyFood() {
		// Each call returns a new TinyFood carrying the same five fields that
		// IndexPicture.getTinyFood copies.
		TinyFood food = new TinyFood();
		food.setUser_id(user_id);
		food.setUser_name(user_name);
		food.setUser_image(user_image);
		food.setFood_name(food_name);
		food.setPicture_url(picture_url);
		return food;
	}
}
