/*
 * Serializable place record extending NearByPlace, with its own fields for location, contact,
 * counters, tags and an attached food list. All accessors pass values through except getPhone.
 * getPhone substitutes a placeholder for a missing phone and trims a ';'-separated list to its
 * first entry. The counters are plain ints with no checks or clamping.
 */
package com.lorvenia.pojo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Place extends NearByPlace implements Serializable{

	/**
	 * Changing this value makes earlier serialized Place objects fail to deserialize.
	 */
	private static final long serialVersionUID = 3594845060555232529L;
	
	private String place_image;
	private int follow_count;
	private String open_time;
	/**
	 * Coordinates are float, so they keep only about seven significant digits.
	 */
	private float place_geo_lng;
	private float place_geo_lat;
	private String phone;
	private long city_id;
	private String address;
	private long id;
	private int favorites_total;
	/**
	 * place_favor_state is an int flag with no checks; any value set is returned as is.
	 */
	private int place_favor_state;
	private int view_total;//浏览数
	private String tags;
	private String bus;
	private int place_comment_count;//评论数量
	/**
	 * food_count's accessors sit above its field declaration, which Java allows.
	 */
	public int getFood_count() {
		return food_count;
	}

	public void setFood_count(int food_count) {
		this.food_count = food_count;
	}

	private int food_count;//美食数量
	
	
	public String getPlace_image() {
		return place_image;
	}

	public void setPlace_image(String place_image) {
		this.place_image = place_image;
	}

	public int getFollow_count() {
		return follow_count;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	public void setFollow_count(int follow_count) {
		this.follow_count = follow_count;
	}

	public float getPlace_geo_lng() {
		return place_geo_lng;
	}

	public void setPlace_geo_lng(float place_geo_lng) {
		this.place_geo_lng = place_geo_lng;
	}

	public float getPlace_geo_lat() {
		return place_geo_lat;
	}

	public void setPlace_geo_lat(float place_geo_lat) {
		this.place_geo_lat = place_geo_lat;
	}

	public String getPhone() {
		// Unlike IndexPicture.getPhone, an empty or null phone returns a fixed placeholder text
		// instead of itself. Otherwise "111;222" gives "111".
		return TextUtils.isEmpty(phone)?"暂未收录":phone.split(";")[0];
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getCity_id() {
		return city_id;
	}

	public void setCity_id(long city_id) {
		this.city_id = city_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getFavorites_total() {
		return favorites_total;
	}

	public void setFavorites_total(int favorites_total) {
		this.favorites_total = favorites_total;
	}

	public int getPlace_favor_state() {
		return place_favor_state;
	}

	public void setPlace_favor_state(int place_favor_state) {
		this.place_favor_state = place_favor_state;
	}

	public int getView_total() {
		return view_total;
	}

	public void setView_total(int view_total) {
		this.view_total = view_total;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getBus() {
		return bus;
	}

	public void setBus(String bus) {
		this.bus = bus;
	}
	
	
	public int getPlace_comment_count() {
		return place_comment_count;
	}

	public void setPlace_comment_count(int place_comment_count) {
		this.place_comment_count = place_comment_count;
	}

	private List<FoodBase> food_list;
	private int food_list_type;

	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes show up in this Place.
	 */
	public List<FoodBase> getFood_list() {
		return food_list;
	}

	public void setFood_list(List<FoodBase> food_list) {
		this.food_list = food_list;
	}

	public int getFood_list_type() {
		return food_list_type;
	}

	public void setFood_list_type(int food_list_type) {
		this.food_list_type = food_list_type;
	}
	
	
}
