/*
 * Mutable data holder with five private fields. Each field is reached only through a getter and
 * setter that copy the value with no checks, so an unset string reads null and noresult reads 0.
 */
package com.lorvenia.pojo;

public class HotTopic {
	private String topic_cover;
	private String type;
	private int noresult;
	private String type_desc;
	private String icon;

	public String getTopic_cover() {
		return topic_cover;
	}

	public void setTopic_cover(String topic_cover) {
		this.topic_cover = topic_cover;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNoresult() {
		return noresult;
	}

	public void setNoresult(int noresult) {
		this.noresult = noresult;
	}

	public String getType_desc() {
		return type_desc;
	}

	public void setType_desc(String type_desc) {
		this.type_desc = type_desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
