/*
 * Holds one comment as a plain bean: ids, text, author, the food and picture it refers to, a star
 * rating and an optional voice clip. Getters mostly return fields unchanged. The publish time
 * comes back formatted by DateUtil, and the clip length has a default. getTinyFood builds a
 * TinyFood summary from the author and food fields.
 */
package com.lorvenia.pojo;

import com.lorvenia.util.DateUtil;

import java.io.Serializable;

public class Comment implements Serializable {

	/**
	 * Changing this number makes instances serialized with the current value fail to deserialize.
	 */
	private static final long serialVersionUID = -8876582451530124795L;
	
	private long   comment_id;
	private String comment;
	private String publish_time;
	private String user_name;
	private long user_id;
	private String avatar;
	private String reply_user_name;
	private long tweet_id;
	private String user_image;
	private String food_name;
	private String picture_url;
	private int star;
    private String sound_comment_url;
    private int   sound_comment_time;
    private int level_id;

    public int getLevel_id() {
        return level_id;
    }

    public void setLevel_id(int level_id) {
        this.level_id = level_id;
    }

    public String getSound_comment_url() {
        return sound_comment_url;
    }

    public void setSound_comment_url(String sound_comment_url) {
        this.sound_comment_url = sound_comment_url;
    }

    public int getSound_comment_time() {
        // Zero or a negative value counts as unset and gives 5; for example, 0 and -1 return 5,
        // while 12 returns 12.
        return sound_comment_time > 0 ? sound_comment_time : 5;
    }

    public void setSound_comment_time(int sound_comment_time) {
        this.sound_comment_time = sound_comment_time;
    }

    public String getComment() {
		return comment;
	}

    public long getComment_id() {
        return comment_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPublish_time() {
		// Returns DateUtil's formatted form of the stored value, rather than the value given to
		// the setter.
		return DateUtil.formatDate(publish_time);
	}

	public void setPublish_time(String publishTime) {
		this.publish_time = publishTime;
	}

	public String getUser_name() {
		return user_name;
	}
	
	public long getUser_id() {
		return user_id;
	}
	
	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String userName) {
		this.user_name = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public long getTweet_id() {
		return tweet_id;
	}
	
	public void setTweet_id(long tweet_id) {
		this.tweet_id = tweet_id;
	}

	public String getReply_user_name() {
		return reply_user_name;
	}

	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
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
	
	public TinyFood getTinyFood() {
		// Each call makes a new TinyFood from five fields; the comment text, star, voice clip and
		// every id except user_id are not copied.
		TinyFood tinyFood = new TinyFood();
		tinyFood.setUser_id(user_id);
		tinyFood.setUser_name(user_name);
		tinyFood.setUser_image(user_image);
		tinyFood.setFood_name(food_name);
		tinyFood.setPicture_url(picture_url);
		return tinyFood;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}
	
}
