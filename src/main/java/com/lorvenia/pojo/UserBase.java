/*
 * Serializable user profile that adds follow and fan counts, a rank, a follow flag and a list of
 * recent pictures to the basic identity fields. Most members are plain accessors. Three methods
 * change counts in place, and only the follow-count decrease is clamped at zero. Counts start at 0
 * and the list starts null until set.
 */
package com.lorvenia.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 最基本的用户实体 包含id icon name introduction reputation
 * 
 */
public class UserBase implements Serializable {

	/**
	 * Changing this value makes previously serialized UserBase objects fail to deserialize.
	 */
	private static final long serialVersionUID = -1116806251257281320L;
	private int level_id;
	private int level_value;
	private String level_title;
	private long user_id;
	private String user_image;
	private String name;
	private String introduction;
	private int reputation;
	/**
	 * Stored and returned by reference with no copy, so the caller and this object share one list.
	 * It stays null until setLast_picture_list is called.
	 */
	private List<FoodDetailData> last_picture_list;

	private int picture_count;

	/**
	 * The accessors for is_followed and tobeloved sit above their field declarations further down.
	 */
	public int getIs_followed() {
		return is_followed;
	}

	public void setIs_followed(int is_followed) {
		this.is_followed = is_followed;
	}

	public int getTobeloved() {
		return tobeloved;
	}

	public void setTobeloved(int tobeloved) {
		this.tobeloved = tobeloved;
	}

	private int user_follow_count;
	private int user_fans_count;
	private int tobeloved;
	private int is_followed;
	
	public int getUser_follow_count() {
		return user_follow_count;
	}

	public void setUser_follow_count(int user_follow_count) {
		this.user_follow_count = user_follow_count;
	}

	public int getUser_fans_count() {
		return user_fans_count;
	}

	public void setUser_fans_count(int user_fans_count) {
		this.user_fans_count = user_fans_count;
	}


	public int getLevel_id() {
		return level_id;
	}

	public void setLevel_id(int level_id) {
		this.level_id = level_id;
	}

	public int getLevel_value() {
		return level_value;
	}

	public void setLevel_value(int level_value) {
		this.level_value = level_value;
	}

	public String getLevel_title() {
		return level_title;
	}

	public void setLevel_title(String level_title) {
		this.level_title = level_title;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUser_image() {
		return user_image;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getReputation() {
		return reputation;
	}

	public void setReputation(int reputation) {
		this.reputation = reputation;
	}

	public int getPicture_count() {
		return picture_count;
	}

	public void setPicture_count(int picture_count) {
		this.picture_count = picture_count;
	}

	public List<FoodDetailData> getLast_picture_list() {
		return last_picture_list;
	}

	public void setLast_picture_list(List<FoodDetailData> last_picture_list) {
		this.last_picture_list = last_picture_list;
	}

	private int user_rank;

	public int getUser_rank() {
		return user_rank;
	}

	public void setUser_rank(int user_rank) {
		this.user_rank = user_rank;
	}
	
	
	public void decrease_follow_count(){
       // Decrements first, then clamps, so a count of 0 ends at 0 and a count of 3 ends at 2.
       --user_follow_count;
       if(user_follow_count < 0){
    	   user_follow_count = 0;
       }	
	}
	
	public void add_follow_count(){
		// No upper bound is applied, unlike the decrease.
		++user_follow_count;
	}
	
	/**
	 * Changes picture_count only; last_picture_list is not touched, so the two can differ.
	 */
	public void add_picture_count(){
		++picture_count;
	}

}
