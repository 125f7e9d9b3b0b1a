/*
 * Holds one feed entry as a serializable bean: the posting user, the food and its picture, the
 * comment text, the place with its coordinates, a want-it count, a like state, a tweet id and a
 * list of comments. The publish time is stored raw and read three ways through DateUtil:
 * formatted, as its day part and as its year-month part. getTinyFood builds a small TinyFood
 * summary from the user and food fields.
 */
package com.lorvenia.pojo;

import com.lorvenia.util.DateUtil;

import java.io.Serializable;
import java.util.List;

public class Feed implements Serializable {

	private static final long serialVersionUID = -6107037251067670483L;
	
	private long user_id;
	
	private String user_name;
	
	private String user_image;
	
	private long food_id;
	
	private String comment;
	
	private String food_name;
	
	private String picture_url;
	
	private String publish_time;
	
	private int   want_it_total;
	
	private String address;
	
	/**
	 * The coordinates are floats, matching the float values the location proxies store in
	 * ProfileConstant.
	 */
	private float lat;
	
	private float lng;
	
	private long  place_id;
	
    private String place_name;
	
    private long  picture_id;
	
    /**
     * Held by reference and may be null; serializing a Feed also serializes each Comment in the
     * list.
     */
    private List<Comment> comments;

    /**
     * LikeState must be Serializable for a Feed with a like state set to serialize.
     */
    private LikeState like_state;
    
    private long tweet_id;

	public long getTweet_id() {
		return tweet_id;
	}

	public void setTweet_id(long tweet_id) {
		this.tweet_id = tweet_id;
	}

	public LikeState getLike_state() {
		return like_state;
	}

	public void setLike_state(LikeState likeState) {
		this.like_state = likeState;
	}

	public String getUser_image() {
		return user_image;
	}

	public void setUser_image(String userImage) {
		this.user_image = userImage;
	}

	public long getPlace_id() {
		return place_id;
	}

	public void setPlace_id(long placeId) {
		this.place_id = placeId;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long userId) {
		this.user_id = userId;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String foodName) {
		this.food_name = foodName;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String userName) {
		this.user_name = userName;
	}

	public long getFood_id() {
		return food_id;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String pictureUrl) {
		this.picture_url = pictureUrl;
	}

	public void setFood_id(long foodId) {
		this.food_id = foodId;
	}

	public String getPublish_time() {
		// Returns DateUtil's formatted text, while getPubtimeDay and getPubtimeYearMonth read the
		// raw stored value.
		return DateUtil.formatDate(publish_time);
	}

	public void setPublish_time(String publishTime) {
		this.publish_time = publishTime;
	}

	public int getWant_it_total() {
		return want_it_total;
	}

	public void setWant_it_total(int wantItTotal) {
		this.want_it_total = wantItTotal;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public String getPlace_name() {
		return place_name;
	}

	public void setPlace_name(String placeName) {
		this.place_name = placeName;
	}
	
	public long getPicture_id() {
		return picture_id;
	}
	
	public void setPicture_id(long pictureId) {
		this.picture_id = pictureId;
	}
	
	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	
	public String getPubtimeDay() {
		return DateUtil.getDay(publish_time);
	}
	
	public String getPubtimeYearMonth() {
		return DateUtil.getYearMonth(publish_time);
	} 

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public TinyFood getTinyFood() {
		// Copies the same five fields as Comment.getTinyFood into a new object on each call, so
		// changes to the result do not reach this Feed.
		TinyFood tinyFood = new TinyFood();
		tinyFood.setUser_id(user_id);
		tinyFood.setUser_name(user_name);
		tinyFood.setUser_image(user_image);
		tinyFood.setFood_name(food_name);
		tinyFood.setPicture_url(picture_url);
		return tinyFood;
	}
}
