/*
 * Serializable picture record that backs the WaterFallPicInterface view. Most accessors pass
 * fields through unchanged. A few getters reshape stored values on the way out: they format the
 * publish time, cut the phone list to its first entry, map empty text to "" or null, and turn
 * info_from and distance into labels. getTinyFood copies five of the fields into a fresh TinyFood.
 * Setters store raw values, so the shaped forms exist only in what the getters return.
 */
package com.lorvenia.pojo;

import android.text.TextUtils;

import com.lorvenia.util.DateUtil;
import com.lorvenia.util.MSX;

import java.io.Serializable;

/**
 * Every interface getter is met here, either by a plain field getter or by one of the derived
 * getters near the end of the class.
 */
public class IndexPicture implements Serializable, WaterFallPicInterface {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4210676332712494395L;
	private String address;
	private int comment_count;
	private String comment;
	private String city_name;
	private String discount_desc;
	private int info_from;
	private int is_has_discount;
	private String phone;
	private String user_image;
	private long place_id;
	private long user_id;
	private String picture_url;
	private String food_name;
	private int level_id;
	private String level_title;
	private int level_value;
	private String user_name;
	private long food_id;
	private String publish_time;
	private int want_it_total;
	private float lat;
	private float lng;
	private String place_name;
	private long picture_id;
	private double distance;
	private int food_price;
	private int pv_count;
	private long tweet_id;
	private int image_width;
	private int image_height;
	
	
	public int getInfo_from() {
		return info_from;
	}

	public String getCity_name() {
		// A null or empty city becomes "", so callers can display or concatenate it without a null
		// check.
		return TextUtils.isEmpty(city_name)?"":city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setInfo_from(int info_from) {
		this.info_from = info_from;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public long getTweet_id() {
		return tweet_id;
	}

	public int getPv_count() {
		return pv_count;
	}

	public void setPv_count(int pv_count) {
		this.pv_count = pv_count;
	}

	public void setTweet_id(long tweet_id) {
		this.tweet_id = tweet_id;
	}

	public int getIs_has_discount() {
		return is_has_discount;
	}

	public void setIs_has_discount(int is_has_discount) {
		this.is_has_discount = is_has_discount;
	}

	public String getDiscount_desc() {
		return discount_desc;
	}

	public void setDiscount_desc(String discount_desc) {
		this.discount_desc = discount_desc;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPhone() {
		// Keeps only the part before the first ';', so "111;222" gives "111". A null or empty
		// phone is returned unchanged, so null still comes back as null.
		return TextUtils.isEmpty(phone) ? phone : phone.split(";")[0];
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUser_image() {
		return user_image;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}

	public long getPlace_id() {
		return place_id;
	}

	public void setPlace_id(long place_id) {
		this.place_id = place_id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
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

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public long getFood_id() {
		return food_id;
	}

	public void setFood_id(long food_id) {
		this.food_id = food_id;
	}

	public String getPublish_time() {
		// Returns DateUtil's formatted form, not the stored string. Passing a getter result back
		// into setPublish_time would therefore store the formatted text.
		return DateUtil.formatDate(publish_time);
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public int getWant_it_total() {
		return want_it_total;
	}

	public void setWant_it_total(int want_it_total) {
		this.want_it_total = want_it_total;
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

	public void setPlace_name(String place_name) {
		this.place_name = place_name;
	}

	public long getPicture_id() {
		return picture_id;
	}

	public void setPicture_id(long picture_id) {
		this.picture_id = picture_id;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	public int getFood_price() {
		return food_price;
	}

	public void setFood_price(int food_price) {
		this.food_price = food_price;
	}

	@Override
	public String getDistanceDesc() {
		return MSX.getDistanceDesc(distance);
	}

	public String getNameAtPlace() {
		// Joins food and place with '@', so "Rice" and "Hall" give "Rice@Hall". A null part prints
		// as "null" through String.format.
		return String.format("%s@%s", getFood_name(), getPlace_name());
	}

	public int getImage_height() {
		return image_height;
	}

	public void setImage_height(int image_height) {
		this.image_height = image_height;
	}

	public int getImage_width() {
		return image_width;
	}

	public void setImage_width(int image_width) {
		this.image_width = image_width;
	}

	@Override
	public String getFoodDescription() {
		// Unlike getCity_name, an empty or null comment maps to null, so callers must check for
		// null here.
		return TextUtils.isEmpty(this.getComment()) ? null : this.getComment();
	}

	@Override
	public String getInfoFromDesc() {
		// Only info_from values 2 and 3 have their own labels. Every other value, including the
		// default 0, falls to the third label.
		return this.getInfo_from() == 2 ? "来自iPhone版" : this
				.getInfo_from() == 3 ? "来自Android版" : "来自网页版";
	}
	@Override
	public TinyFood getTinyFood() {
		// Builds a new TinyFood on each call from the user and food fields. Place, price, counts
		// and ids other than user_id are not carried over.
		TinyFood food = new TinyFood();
		food.setUser_id(user_id);
		food.setUser_name(user_name);
		food.setUser_image(user_image);
		food.setFood_name(food_name);
		food.setPicture_url(picture_url);
		return food;
	}
}
