/*
 * Adapts a friend's post to WaterFallPicInterface. Its own fields hold the post id, type, text,
 * author, data id and raw publish time, and all picture details come from the nested IndexPicture.
 * Every picture getter checks pic first, so a post without a picture still returns values: 0 for
 * counts and sizes, an empty string for texts, and null for the URL and TinyFood.
 */
package com.lorvenia.pojo;

import com.lorvenia.util.DateUtil;

import java.io.Serializable;

public class FriendFeedPic implements WaterFallPicInterface,Serializable {

	private static final long serialVersionUID = -8646974729036963256L;
	
	private long id;
	private int  type;
	private String tweet;
	private String user_name;
	private long user_id;
	private long data_id;
	private String user_image;
	private String publish_time;
	/**
	 * May be null, in which case the getters below fall back to defaults instead of throwing.
	 */
	private IndexPicture pic;
	
	public long getId()
	{
		return id;
	}
	public void setId(long id)
	{
		this.id = id;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	public String getTweet()
	{
		return tweet;
	}
	public void setTweet(String tweet)
	{
		this.tweet = tweet;
	}
	public void setUser_name(String user_name)
	{
		this.user_name = user_name;
	}
	@Override
	public long getUser_id()
	{
		return user_id;
	}
	public void setUser_id(long user_id)
	{
		this.user_id = user_id;
	}
	public long getData_id()
	{
		return data_id;
	}
	public void setData_id(long data_id)
	{
		this.data_id = data_id;
	}
	public void setUser_image(String user_image)
	{
		this.user_image = user_image;
	}
	public void setPublish_time(String publish_time)
	{
		this.publish_time = publish_time;
	}
	public IndexPicture getPic()
	{
		return pic;
	}
	public void setPic(IndexPicture pic)
	{
		this.pic = pic;
	}
	@Override
    public int getImage_height() {
        // With pic null this gives 0, as does getImage_width, so callers see a zero size rather
        // than an error.
        return pic != null ? pic.getImage_height() : 0 ;
    }
	@Override
    public int getImage_width() {
		return pic != null ? pic.getImage_width() : 0 ;
    }
	@Override
    public String getPicture_url() {
		return pic != null ? pic.getPicture_url() : null ;
    }
	@Override
    public void setPicture_url(String url) {
    	// With no picture the new URL is dropped, and getPicture_url stays null.
    	if (pic != null)
    		pic.setPicture_url(url);
    }
	@Override
    public String getUser_name() {
        return user_name;
    }
	@Override
    public String getUser_image() {
		return user_image;
    }
	@Override
    public String getPublish_time() {
		// Formatted by DateUtil, while the setter stores the raw text.
		return DateUtil.formatDate(publish_time);
    }
	@Override
    public String getFood_name() {
		return pic != null ? pic.getFood_name() : "";
    }
	@Override
    public String getPlace_name() {
		return pic != null ? pic.getPlace_name() : "";
    }
	@Override
    public String getDistanceDesc() {
		return pic != null ? pic.getDistanceDesc() : "";
    }
	@Override
    public String getFoodDescription() {
		// The post text serves as the food description, rather than a field of the picture.
		return tweet;
    }
	@Override
    public int getComment_count() {
		return pic != null ? pic.getComment_count() : 0;
    }
	@Override
    public int getPv_count() {
		return pic != null ? pic.getPv_count() : 0;
    }
	@Override
    public int getWant_it_total() {
		return pic != null ? pic.getWant_it_total() : 0;
    }
	@Override
    public String getInfoFromDesc() {
		return pic != null ? pic.getInfoFromDesc() : "";
    }
	@Override
    public TinyFood getTinyFood() {
		// Returns null when there is no picture, unlike the string getters, so callers must check
		// before use.
		return pic != null ? pic.getTinyFood() : null;
    }
	@Override
	public String getCity_name()
	{
		return pic != null ? pic.getCity_name() : "";
	}
	@Override
	public int getFood_price()
	{
		return pic != null ? pic.getFood_price() : 0;
	}
}
