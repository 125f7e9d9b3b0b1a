package com.lorvenia.pojo;

/**
 * The few fields of a picture that the detail screen can show before its request returns. It is
 * kept in ObjectCacheConstant under the tweet id.
 */
public class TinyFood {

	private long user_id;
	private String user_name;
	private String user_image;
	private String food_name;
	private String picture_url;

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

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
}
