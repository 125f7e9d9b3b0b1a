/*
 * Serializable user summary holding id, name, image, level fields and several int counts and
 * flags. Each sits behind a plain getter and setter with no validation. Some accessors appear
 * before their field declarations, which Java permits.
 */
package com.lorvenia.pojo;

import java.io.Serializable;

/**
 * The counts and flags are ints that read 0 until set.
 */
public class SimpleUser implements Serializable{
	/**
	 * Changing this value makes previously serialized SimpleUser objects fail to deserialize.
	 */
	private static final long serialVersionUID = -4955027091809337995L;
	private int level_id;
	/**
	 * user_id is a long while the counts are ints, matching the other records in this package.
	 */
	private long user_id;
	public String getUser_image() {
		return user_image;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}

	private String user_image;
	private String level_title;
	private int level_value;
	private int picture_count;
	/**
	 * followed and tobeloved are ints, not booleans, so any int passes through unchanged; callers
	 * decide what nonzero means.
	 */
	private int followed;
	private int user_reputation;
	private int tobeloved;
	
	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public int getTobeloved() {
		return tobeloved;
	}

	public void setTobeloved(int tobeloved) {
		this.tobeloved = tobeloved;
	}

	private String user_name;

	public int getLevel_id() {
		return level_id;
	}

	public void setLevel_id(int level_id) {
		this.level_id = level_id;
	}
	public String getLevel_title() {
		return level_title;
	}

	public void setLevel_title(String level_title) {
		this.level_title = level_title;
	}

	public int getLevel_value() {
		return level_value;
	}

	public void setLevel_value(int level_value) {
		this.level_value = level_value;
	}

	public int getPicture_count() {
		return picture_count;
	}

	public void setPicture_count(int picture_count) {
		this.picture_count = picture_count;
	}

	public int getFollowed() {
		return followed;
	}

	public void setFollowed(int followed) {
		this.followed = followed;
	}

	public int getUser_reputation() {
		return user_reputation;
	}

	public void setUser_reputation(int user_reputation) {
		this.user_reputation = user_reputation;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

}
