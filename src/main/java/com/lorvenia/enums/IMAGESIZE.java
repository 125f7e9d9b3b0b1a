/*
 * Rewrites an image url into a sized variant by appending a fixed suffix of the form "!WxH.jpg".
 * There is one constant for each place a picture is shown. A caller picks a constant and passes
 * the raw url to getSpecialSize. That method appends a literal, appends the constant's getExaSize
 * value, or delegates to one of the shared protected helpers. Every path checks TextUtils.isEmpty
 * first, so a null url comes back null and an empty one comes back empty.
 */
package com.lorvenia.enums;

import android.text.TextUtils;

/**
 * 定义系统所有图片尺寸
 */
public enum IMAGESIZE {

	/**
	 * Each constant turns an image url into a sized variant by appending a "!WxH.jpg" suffix, e.g.
	 * "a.jpg" becomes "a.jpg!90x90.jpg" for the small image size. A null or empty url is returned
	 * as it came, with no bare suffix.
	 */
	DISCOUNT_DIALOG {
		@Override
		public String getSpecialSize(String url) {
			return getSmallUserImageUrl(url);
		}
		
	},
	/**
	 * Appends whatever getExaSize returns, so editing that one method changes both the reported
	 * suffix and the rewritten url, e.g. "b.png" becomes "b.png!192x0.jpg".
	 */
	INDEX_LISTVIEW_PIC_NORMAL {
		@Override
		public String getExaSize() {
			return "!192x0.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			// The guard matters because concatenating a null String in Java yields the text
			// "null", so without it a missing url would become "null!192x0.jpg".
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;			
		}
	},
	INDEX_LISTVIEW_PIC_BIG {
		@Override
		public String getExaSize() {
			return "!290x0.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;			
		}
	},
	/**
	 * Appends its suffix as a literal and does not override getExaSize, so getExaSize here returns
	 * the empty default while getSpecialSize still adds "!50x50.jpg".
	 */
	INDEX_NAV_HEADER {
		@Override
		public String getSpecialSize(String url) {
			if (!TextUtils.isEmpty(url)) {
				url += "!50x50.jpg";
			}
			return url;
		}
	},
	/**
	 * Shares getSmallImageUrl with PROFILE_MSGFEED_FOOD_PIC and WEIXIN_THUMB_PIC, so all three get
	 * "!90x90.jpg".
	 */
	REC_DISHED_ITEM_IMG{
		@Override
		public String getSpecialSize(String url) {
			return getSmallImageUrl(url);
		}
	},
	/**
	 * User pictures delegate to getSmallUserImageUrl, which appends "!70x70.jpg", a smaller box
	 * than the "!90x90.jpg" of getSmallImageUrl.
	 */
	FOODDETAIL_TOP_USER_PIC {
		@Override
		public String getSpecialSize(String url) {
			return getSmallUserImageUrl(url);
		}
	},
	FOODDETAIL_COMMENT_USER_PIC {
		@Override
		public String getSpecialSize(String url) {
			return getSmallUserImageUrl(url);
		}
	},
	FOODDETAIL_TOP_PIC_NORMAL {
		@Override
		public String getExaSize() {
			return "!320x320.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;
		}
	},
	FOODDETAIL_TOP_PIC_BIG {
		@Override
		public String getExaSize() {
			return "!560x560.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;			
		}
	},
	FOODDETAIL_LIKE_USER_PIC {
		@Override
		public String getSpecialSize(String url) {
			return getSmallUserImageUrl(url);
		}
	},
	
	PROFILE_INFO_USER_PIC {
		@Override
		public String getSpecialSize(String url) {
			if(!TextUtils.isEmpty(url)){
				url += "!140x140.jpg";
			}
			return url;
		}

	},
	PROFILE_INFO_FOOD_PIC {
		@Override
		public String getSpecialSize(String url) {
			if(!TextUtils.isEmpty(url)){
				url += "!140x140.jpg";
			}
			return url;
		}
	},
	
	
	
	PROFILE_TOP_USER_PIC {
		@Override
		public String getExaSize() {
			return "!140x140.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;			
		}
	},
	PROFILE_FEEDITEM_PIC_NORMAL {
		@Override
		public String getExaSize() {
			return "!140x140.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;
		}
	},
	PROFILE_FEEDITEM_PIC_BIG {
		@Override
		public String getExaSize() {
			return "!280x280.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;			
		}
	},

	PROFILE_FEEDITEM_COMMENT_USER_PIC {
		@Override
		public String getSpecialSize(String url) {
			return getSmallUserImageUrl(url);
		}
	},
	PROFILE_MSGFEED_USER_PIC {
		@Override
		public String getSpecialSize(String url) {
			return getSmallUserImageUrl(url);
		}
	},
	PROFILE_MSGFEED_FOOD_PIC {
		@Override
		public String getSpecialSize(String url) {
			return getSmallImageUrl(url);
		}
	},

	/**
	 * The only constant that uses getMediumImageUrl, giving "!215x215.jpg".
	 */
	PLACE_DETAIL_SIGHTITEM_PIC {
		@Override
		public String getSpecialSize(String url) {
			return getMediumImageUrl(url);
		}
	},
	PLACE_DETAIL_COMMENT_AVATAR {
		@Override
		public String getSpecialSize(String url) {
			return getSmallUserImageUrl(url);
		}
	},
	PLACE_DETAIL_COMMENT_FOODIMG {
		@Override
		public String getExaSize() {
			return "!90x90.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;			
		}
	},

	WEIXIN_THUMB_PIC {
		@Override
		public String getSpecialSize(String url) {
			return getSmallImageUrl(url);
		}
	},
	FOOD_ALL_SCREEN {
		@Override
		public String getExaSize() {
			return "!550x0.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;			
		}
	},
	/**
	 * getExaSize is empty here, so a non-empty url comes back exactly as passed, e.g. "u.jpg"
	 * stays "u.jpg".
	 */
	AVATAR_ALL_SCREEN {
		@Override
		public String getExaSize() {
			return "";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;			
		}
		
	},
	
	MAGZINE_COVER_IMG_NORMAL {
		@Override
		public String getExaSize() {
			return "!140x140.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;			
		}
	},
	MAGZINE_COVER_IMG_BIG {
		@Override
		public String getExaSize() {
			return "!280x280.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;			
		}
	},
	MAGZINE_EDITOR_AVATAR {
		@Override
		public String getSpecialSize(String url) {
			if (!TextUtils.isEmpty(url)) {
				url += "!50x50.jpg";
			}
			return url;
		}
	},
	
	TOPIC_COVER_IMG {
		@Override
		public String getExaSize() {
			return "!280x280.jpg";
		}
		@Override
		public String getSpecialSize(String dishImg) {
			if(!TextUtils.isEmpty(dishImg)){
				dishImg += getExaSize();
			}
			return dishImg;			
		}
	},
	
	USER_TOP_AVATAR{
		@Override
		public String getSpecialSize(String url) {
			return getSmallUserImageUrl(url);
		}
	},
	
	/**
	 * Same "!140x140.jpg" suffix, applied through getExaSize, as PROFILE_TOP_USER_PIC,
	 * PROFILE_FEEDITEM_PIC_NORMAL and MAGZINE_COVER_IMG_NORMAL.
	 */
	HOT_FOOD_PIC {
		@Override
		public String getExaSize() {
			return "!140x140.jpg";
		}
		@Override
		public String getSpecialSize(String url) {
			if(!TextUtils.isEmpty(url)){
				url += getExaSize();
			}
			return url;
		}
		
	};
	
	
	/**
	 * Each shared helper returns its input untouched when isEmpty holds, otherwise the input plus
	 * its suffix, e.g. "p/1.jpg" becomes "p/1.jpg!90x90.jpg".
	 */
	protected String getSmallImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			url += "!90x90.jpg";
		}
		return url;
	}
	protected String getMediumImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			url += "!215x215.jpg";
		}
		return url;
	}
	/**
	 * Appends "!320x320.jpg", the same suffix FOODDETAIL_TOP_PIC_NORMAL gets from its getExaSize.
	 */
	protected String getBigImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			url += "!320x320.jpg";
		}
		return url;
	}

	protected String getSmallUserImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			url += "!70x70.jpg";
		}
		return url;
	}
	
	/**
	 * The default returns an empty string for any url rather than the url itself. Every constant
	 * above overrides it, so a new constant must override it too, or its callers get "".
	 */
	public  String getSpecialSize(String url){
		return "";
	}
	
	/**
	 * Constants that append a literal or delegate to a helper inherit this empty default, so only
	 * constants overriding it report a real suffix.
	 */
	public String getExaSize(){
		return "";
	}

}
