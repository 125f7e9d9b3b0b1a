/*
 * Describes one queued picture post: the login session, the local image path, the place and food
 * it belongs to, a star rating, where the picture was taken, share flags and an optional voice or
 * text comment. UploadDataHelper stores instances with Gson, which uses the field names as JSON
 * keys, so renaming a field makes stored entries lose that value. getRequestParams turns an
 * instance into multipart request parameters. It opens the image and any voice file as streams and
 * records the chosen place in the given ProfileConstant.
 */
package com.lorvenia.activity.upload.queue;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.util.CommonUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

public class UploadPicture implements Serializable{

    private static final long serialVersionUID = -6299125719657636122L;

    /**
     * Set by UploadDataHelper.addOne from the clock and used by deleteOne to find the entry; it is
     * not sent in the request.
     */
    private long id;
    /**
     * 登录凭证
     */
    private String session_id;

    /**
     * 图片文件
     */
    private String picture_image;

    /**
     * 地点 ID，已有地点 ID
     */
    private long place_id;
    /**
     * 地点名称
     */
    private String place_name;
    /**
     * 市名称
     */
    private String city_name;
    /**
     * 区域名称
     */
    private String area_name;
    /**
     * 具体地址
     */
    private String address;
    /**
     * 地点纬度
     */
    private float place_lat;
    /**
     * 地点经度
     */
    private float place_lng;


    /**
     * Sent only when greater than zero; otherwise the server gets food_name alone.
     */
    private long food_id;


    private String food_name;


    /**
     * Sent only when sound_comment is empty.
     */
    private String comment;


    private int star;


    /**
     * Separate from place_lat and place_lng, this pair is where the picture itself was taken; both
     * pairs are sent.
     */
    private float picture_lat;
    private float picture_lng;

    /**
     * Both flags are sent as their int text, e.g. 1 becomes "1"; this class puts no limit on their
     * range.
     */
    private int sync_weibo;
    private int sync_qq;

    /**
     * A price of zero or less is left out of the request.
     */
    private int food_price;

    /**
     * Sent only together with a voice file, so it is ignored when sound_comment is empty.
     */
    private long sound_comment_time;
    /**
     * Local path of a voice file; when it is not empty, it replaces the text comment in the
     * request.
     */
    private String sound_comment;

    public String getSession_id() {
        return session_id;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getPicture_image() {
        return picture_image;
    }

    public void setPicture_image(String picture_image) {
        this.picture_image = picture_image;
    }

    public long getPlace_id() {
        return place_id;
    }

    public void setPlace_id(long place_id) {
        this.place_id = place_id;
    }

    public String getPlace_name() {
        return place_name;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getPlace_lat() {
        return place_lat;
    }

    public void setPlace_lat(float place_lat) {
        this.place_lat = place_lat;
    }

    public float getPlace_lng() {
        return place_lng;
    }

    public void setPlace_lng(float place_lng) {
        this.place_lng = place_lng;
    }

    public long getFood_id() {
        return food_id;
    }

    public void setFood_id(long food_id) {
        this.food_id = food_id;
    }

    public String getFood_name() {
        return food_name;
    }

    public void setFood_name(String food_name) {
        this.food_name = food_name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public float getPicture_lat() {
        return picture_lat;
    }

    public void setPicture_lat(float picture_lat) {
        this.picture_lat = picture_lat;
    }

    public float getPicture_lng() {
        return picture_lng;
    }

    public void setPicture_lng(float picture_lng) {
        this.picture_lng = picture_lng;
    }

    public int getSync_weibo() {
        return sync_weibo;
    }

    public void setSync_weibo(int sync_weibo) {
        this.sync_weibo = sync_weibo;
    }

    public int getFood_price() {
        return food_price;
    }

    public void setFood_price(int food_price) {
        this.food_price = food_price;
    }

    public int getSync_qq() {
        return sync_qq;
    }

    public void setSync_qq(int sync_qq) {
        this.sync_qq = sync_qq;
    }

    public long getSound_comment_time() {
        return sound_comment_time;
    }

    public void setSound_comment_time(long sound_comment_time) {
        this.sound_comment_time = sound_comment_time;
    }

    public String getSound_comment() {
        return sound_comment;
    }

    public void setSound_comment(String sound_comment) {
        this.sound_comment = sound_comment;
    }

    /**
     * Requires picture_image to name a readable file; otherwise FileInputStream throws
     * FileNotFoundException before any place is recorded in centerInfo. The returned params hold
     * open streams to the image file and any voice file.
     */
    public RequestParams getRequestParams(ProfileConstant centerInfo) throws FileNotFoundException {
        RequestParams rps = new RequestParams();
        rps.put("session_id", session_id);

        InputStream is = new FileInputStream(picture_image);
        // The file name sent to the server is this fixed value whatever the local path, with a
        // JPEG content type.
        rps.put("picture_image", is, "xxxooo.jpg", "image/jpeg");

        // Only a known place id is recorded as the last upload place and sent; a new place goes by
        // name and coordinates alone.
        if (place_id > 0) {//已有地点id
            centerInfo.setLastUploadPlaceId(place_id);
            centerInfo.setLastUploadPlaceName(place_name);
            rps.put("place_id", String.valueOf(place_id));
        }
        rps.put("place_name", place_name);
        // The city comes from centerInfo, not from the stored city_name field.
        rps.put("city_name", centerInfo.getCityName());
        rps.put("address", address);
        rps.put("place_lat", String.valueOf(place_lat));
        rps.put("place_lng", String.valueOf(place_lng));
        if (food_id > 0) {
            rps.put("food_id", String.valueOf(food_id));
        }
        rps.put("food_name", food_name);
        if (food_price > 0) {
            rps.put("food_price", String.valueOf(food_price));
        }
        // Voice and text comments exclude each other: with sound_comment "a.amr" and comment
        // "good", only the voice file and its length go out; with sound_comment empty, "good" is
        // sent as comment.
        if (!TextUtils.isEmpty(sound_comment)) {
            InputStream fis;
            try {
                fis = new FileInputStream(sound_comment);
            } catch (FileNotFoundException e) {
                // The picture stream opened above goes unused, so it is closed before the throw.
                CommonUtil.closeStream(is);
                throw e;
            }
            // The sent file name is produced from the local path by CommonUtil.splitFileName.
            rps.put("sound_comment", fis, CommonUtil.splitFileName(sound_comment), "audio/amr");

            rps.put("sound_comment_time", String.valueOf(sound_comment_time));
        }else if (!TextUtils.isEmpty(comment)) {
            rps.put("comment", comment);
        }
        rps.put("star", String.valueOf(star));
        rps.put("picture_lat", String.valueOf(picture_lat));
        rps.put("picture_lng", String.valueOf(picture_lng));
        rps.put("sync_weibo", String.valueOf(sync_weibo));
        rps.put("sync_qq", String.valueOf(sync_qq));
        // A fixed value sent with every upload.
        rps.put("info_from", "3");

        return rps;
    }
}
