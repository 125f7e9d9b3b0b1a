/*
 * Read-mostly contract for a picture item, with setPicture_url as its only setter. IndexPicture
 * implements it, using derived getters for distance, description, source label and TinyFood.
 */
package com.lorvenia.pojo;

public interface WaterFallPicInterface {
	public String getPicture_url();

	public void setPicture_url(String picture_url);

	public long getUser_id();

	public String getUser_name();

	public String getUser_image();

	public String getPlace_name();

	public String getFood_name();

	public String getDistanceDesc();

	public int getWant_it_total();

	public int getFood_price();

	public String getCity_name();

	public String getPublish_time();

	public String getInfoFromDesc();

	public String getFoodDescription();

	public int getComment_count();

	public int getPv_count();

	public int getImage_width();

	public int getImage_height();

	/**
	 * IndexPicture returns a new copy on each call.
	 */
	public TinyFood getTinyFood();
}
