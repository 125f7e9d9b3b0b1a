package com.lorvenia.pojo;

/**
 * A tile of the food print grid. A tweet_id of -1 marks a day card (count and date set), -2 a
 * blank filler; any other tile is a picture.
 */
public class FootPrintSimplePic {

	private long tweet_id;
	private String picture_url;
	private int count;
	private String date;

	public long getTweet_id() {
		return tweet_id;
	}

	public void setTweet_id(long tweet_id) {
		this.tweet_id = tweet_id;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
