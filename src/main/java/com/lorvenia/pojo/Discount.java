/*
 * Plain serializable bean for a place's discount: the place id and name, the posting user's name
 * and image, a numeric discount value and two description texts. Every getter returns its field
 * unchanged and every setter overwrites it with no checks, so null strings and zero numbers pass
 * through.
 */
package com.lorvenia.pojo;

import java.io.Serializable;

public class Discount implements Serializable {

    /**
     * Changing this number makes instances serialized with the current value fail to deserialize.
     */
    private static final long serialVersionUID = 102302171751006956L;

    private long place_id;

    private String place_name;

    private String user_image;

    /**
     * Kept as a float, so fractional values are allowed.
     */
    private float discount_info;

    private String custom_desc;

    private String discount_desc;

    private String user_name;

    public long getPlace_id() {
        return place_id;
    }

    public void setPlace_id(long place_id) {
        this.place_id = place_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPlace_name() {
        return place_name;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public float getDiscount_info() {
        return discount_info;
    }

    public void setDiscount_info(float discount_info) {
        this.discount_info = discount_info;
    }

    public String getCustom_desc() {
        return custom_desc;
    }

    public void setCustom_desc(String custom_desc) {
        this.custom_desc = custom_desc;
    }

    public String getDiscount_desc() {
        return discount_desc;
    }

    public void setDiscount_desc(String discount_desc) {
        this.discount_desc = discount_desc;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }
}
