package com.lorvenia.pojo;

/**
 * A comment on, or a like of, one of the user's pictures (PROFILE_MSGFEED_LIST). The user_*
 * fields name who commented or liked, not who took the picture.
 */
public class MessageFeed {

	private String feed_type;
	private String comment;
	private long user_id;
	private String user_name;
	private String user_image;
	private String picture_url;
	private String happened_time;
	private long tweet_id;

	public String getFeed_type() {
		return feed_type;
	}

	public String getComment() {
		return comment;
	}

	public long getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_image() {
		return user_image;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public String getHappened_time() {
		return happened_time;
	}

	public long getTweet_id() {
		return tweet_id;
	}

	/**
	 * Only the picture is known here; the user fields belong to someone other than the picture's
	 * author, so they are left out.
	 */
	public TinyFood getTinyFood() {
		TinyFood tinyFood = new TinyFood();
		tinyFood.setPicture_url(picture_url);
		return tinyFood;
	}
}
