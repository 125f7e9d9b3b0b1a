/*
 * Lists the server API calls the client makes, each pairing a path with "get" or "post", and sends
 * them. execute joins the path with a caller-supplied suffix and logs the URL and any parameters.
 * It then stamps the response handler with the constant's name and a start record, and hands the
 * request to ShuoTaoRestClient's get or post. Because execute sets the handler's tag and start
 * itself, callers pass only the path suffix, the parameters and the handler.
 */
package com.lorvenia.enums;

import com.loopj.android.http.RequestParams;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.http.ShuoTaoRestClient;
import com.lorvenia.util.MSX;

public enum HTTPREQ {

	/**********公共模块**********/
	CONFIG("/other/config/config/", "get"),
	SHARE_APP("/other/config/shareapp", "post"),

	/**********搜索模块**********/
	COORD_CONVERT("/other/config/coord_convert/", "get"),
	INIT_BUMP("/bump/bump/add_user_to_bump_system/", "get"),
	SHAKE_BUMP("/bump/bump/bump/", "get"),
	CITY_LIST("/other/config/getcitylist", "get"),
	
	REGION_LIST("/place/place/region/", "get"),
	HOT_REGION_AND_FOOD("/other/top/hot_region_and_food/", "get"),

	/**********动态模块**********/
	INDEX_PIC_LIST("/picture/picturelist/", "get"),
	INDEX_PIC_LIST_FREIENDS_FEED("/user/social/feed/", "get"),
	
	NEARBY_PLACE_LIST("/search/nearby/recommandplace/", "get"),
	SEARCH_PLACE_LIST("/search/nearby/queryplace/", "get"),
	
	FOOD_DETAIL_ALL_INFO("/picture/picture/detailall/", "get"),
	TWEET_DETAIL_INFO("/tweet/tweet/detail/", "get"),
	FOOD_LIKE_USERLIST("/like/like/like_food_user_list/", "get"),
	FOOD_DETAIL_LIKE_TOTAL("/like/like/liketotal/", "get"),
	FOOD_DETAIL_LIKE("/like/like/like_food", "post"),
	FOOD_DETAIL_OPEN_SHARE("/picture/picture/openshare", "post"),

	COMMENT_ADD("/comment/comment/add_tweetcomment", "post"),
	COMMENT_LIST_ALL("/comment/comment/commentlistall/", "get"),
	/**********用户模块**********/
	USER_LOGIN("/user/user/login", "post"),
	USER_QQ_LOGIN("/user/user/qq_login", "post"),
	USER_SINA_LOGIN("/user/user/sina_login", "post"),
	USER_UPLOAD_HEAD("/user/user/upload_head", "post"),
	USER_ADD_BIND("/user/user/add_bind_open", "post"),
	USER_DELETE_BIND("/user/user/unbind", "post"),
	USER_TOP_LIST("/user/user/top/", "get"),
	
	/**********地点模块**********/
	PLACE_DETAIL_INFO("/place/place/placedetail/", "get"),
	
	PLACE_DETAIL_SIGHTINGS("/place/food/foodlist/", "get"),
	PLACE_DETAIL_TEXT_SIGHTINGS("/place/place/food_list_recommend/", "get"),
	PLACE_DETAIL_OPEN_SHARE("/place/place/openshare", "post"),
	PLACE_DETAIL_CORRECT("/place/place/correct", "post"),
	PLACE_DETAIL_LIKE("/like/like/like_place", "post"),
	
	PLACE_WEEK_TOPVIEW_LIST("/place/place/topviewweek/", "get"),
	PLACE_ALL_TOPVIEW_LIST("/place/place/topview/", "get"),
	
	PLACE_ALL_COMMENTS_LIST("/picture/picturelist/comment/", "get"),
	/**********好友模块**********/
	USER_SOCIAL_FOLLOWING("/user/social/following/", "get"),
	USER_SOCIAL_FANS("/user/social/fans/", "get"),
	USER_SOCIAL_FOLLOW_USER("/user/social/follow_user/", "get"),
	USER_SOCIAL_UN_FOLLOW_USER("/user/social/un_follow_user/", "get"),
	
	/**********个人中心**********/
	
	PROFILE_BASE_INFO("/user/user/userbaseinfo/","get"),
	PROFILE_FOOD_LIST("/user/picturelist/footprint/","get"),
	PROFILE_FAV_FOOD_LIST("/user/picturelist/favorite_food_list/","get"),
	PROFILE_FAV_FOOD_ANONYMOUS_LIST("/user/picturelist/favorite_food_list_anonymous/","get"),
	PROFILE_MSGFEED_LIST("/other/config/lastfeed/", "get"),
	
	PROFILE_FAV_PLACE_LIST("/user/picturelist/favorite_place_list/","get"),
	PROFILE_FAV_PLACE_ANONYMOUS_LIST("/user/picturelist/favorite_place_list_anonymous/","get"),
	
	REGISTER("/user/user/register", "post"),
	LOGINOUT("/user/user/logout/", "get"),


	/**********搜索模块**********/
	NEARBY_PLACE_BY_POI("/search/nearby/place/", "get"),
	NEARBY_PLACE_BY_KEY("/search/suggest/placename/", "get"),
	QUERY_LOG_SUGGEST("/search/suggest/query_log/", "get"),

	FOOD_LIST_BY_PLACEID("/place/food/namelist/", "get"),
	FOOD_LIST_BY_KEY("/search/suggest/foodname/", "get"),


	/**********首页模块**********/
	HOT_TOPIC_CONFIG("/other/top/first/", "get"),
	HOT_FOOD("/picture/picturelist/hot_food/", "get"),
	
	FOODZINE_WEEKLY_LIST("/foodzine/weekly/list/", "get"),
	FOODZINE_WEEKLY_DETAIL("/foodzine/weekly/detail/", "get"),

	PICTURE_DELETE("/picture/picture/delete_picture/", "get"),
	
	SHARE_UPLOAD("/picture/picture/publish_place_food_picture","post");

	/**
	 * Both fields are set once in the constructor and read by execute; they are package-private,
	 * so other code in com.lorvenia.enums can read them too.
	 */
	String base;
	String reqtype;
	HTTPREQ(String path,String type){
		base = path;
		reqtype = type;
	}
	/**
	 * The URL is base plus append with no separator added: PICTURE_DELETE.execute("42", ...)
	 * requests "/picture/picture/delete_picture/42", and an empty append requests the bare path. A
	 * null append becomes the text "null" in the URL.
	 */
	public void execute(String append, RequestParams params, MSXJsonHttpResponseHandler resp){
		MSX.print(name()+"-url",base + append);
		// The handler gets the request name and its start record before the request is sent, so
		// both are in place before any response reaches it.
		resp.setHttpReq(name());
		resp.recordReqBegin();
		// A null params skips only the log line; null is still passed on to the client.
		if(params!=null){
			MSX.print(name()+"-param", params.toString());
		}
		// The match is exact and case-sensitive: every type other than "get", including "post", is
		// sent as a post.
		if(reqtype.equals("get")){
			ShuoTaoRestClient.get(base + append, params, resp);
		}else{
			ShuoTaoRestClient.post(base + append, params, resp);
		}
	}
}
