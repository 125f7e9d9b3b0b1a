package com.lorvenia.pojo;

import android.text.TextUtils;

import com.lorvenia.constval.ConstDevice;
import com.lorvenia.util.MSX;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A place as the place lists show it. Place adds the detail fields, so no field here may be
 * declared again there.
 */
public class NearByPlace implements Serializable {

	private static final long serialVersionUID = -4203185166378926513L;

	private long place_id;
	private String place_name;
	private String category;
	private int category_id;
	private String star;
	private double distance;
	@SerializedName("per-price")
	private String per_price;

	public long getPlace_id() {
		return place_id;
	}

	public String getPlace_name() {
		return place_name;
	}

	public String getCategory() {
		return category;
	}

	public int getCategory_id() {
		return category_id;
	}

	/**
	 * The category's icon on the static resource host, e.g. category 3 gives
	 * ".../place_category/3.png".
	 */
	public String getCategoryDrawable() {
		return String.format("%s/place_category/%s.png", ConstDevice.STATIC_RESOURCE_HOST, category_id);
	}

	/**
	 * Empty when the server sends no price.
	 */
	public String getPerPrice() {
		return TextUtils.isEmpty(per_price) ? "" : String.format("人均: %s元", per_price);
	}

	/**
	 * Kept as text, so a score like 3.5 reaches CommonUtil.getPlaceStarDrawId as "3.5".
	 */
	public String getStar() {
		return star;
	}

	/**
	 * Empty when the list came without a distance (0), e.g. the favourite places.
	 */
	public String getDistanceDesc() {
		return distance > 0 ? MSX.getDistanceDesc(distance) : "";
	}
}
