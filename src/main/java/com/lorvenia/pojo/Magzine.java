package com.lorvenia.pojo;

/**
 * One issue of the weekly food magazine (FOODZINE_WEEKLY_LIST).
 */
public class Magzine {

	private int foodzine_id;
	private String title;
	private String picture_url;
	private String serial_number;
	private String user_name;
	private String user_image;

	public int getFoodzine_id() {
		return foodzine_id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public String getSerial_number() {
		return serial_number;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_image() {
		return user_image;
	}
}
