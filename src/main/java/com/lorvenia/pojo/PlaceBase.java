package com.lorvenia.pojo;

/**
 * A place as the place pickers list it: NEARBY_PLACE_BY_POI and NEARBY_PLACE_BY_KEY.
 */
public class PlaceBase {

	private long place_id;
	private String place_name;
	private String address;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
