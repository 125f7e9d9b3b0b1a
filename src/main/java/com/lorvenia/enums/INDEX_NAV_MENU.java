/*
 * Describes each entry of the index navigation menu by three Android resource ids: the row view
 * id, the icon drawable and the label string. The two static methods each build a fresh array on
 * every call. Each array selects and orders the entries shown when signed in and when not signed
 * in. The menu's order therefore follows those arrays, not the declaration order of the constants.
 */
package com.lorvenia.enums;

import com.welvotro.R;

public enum INDEX_NAV_MENU {
	INDEX_DEFAULT(R.id.index_nav_default, R.drawable.menu_home,
			R.string.index_nav_home),
	LOGIN_REGISTER(R.id.index_nav_login_register, R.drawable.menu_login,
			R.string.index_nav_login_register),
	/**
	 * The label id is 0 here, which names no Android resource, so mid_text_resid cannot be
	 * resolved to a string for this entry.
	 */
	PROFILE(R.id.index_nav_profile, R.drawable.menu_user, 0),
	MSG_BOX(R.id.index_nav_msgbox, R.drawable.menu_message,
			R.string.index_nav_msgbox),
	FAV_FOOD(R.id.index_nav_favfood, R.drawable.menu_heart,
			R.string.index_nav_favfood),
	FAV_PLACE(R.id.index_nav_favplace, R.drawable.menu_star,
			R.string.index_nav_favplace),
	FRIENDS_FEED(R.id.index_nav_friends_feed, R.drawable.menu_feed,
			R.string.index_nav_friends_feed),
	SWITCH_CITY(R.id.index_nav_switchcity, R.drawable.menu_city,
			R.string.index_nav_switchcity),
	SETTING(R.id.index_nav_setting, R.drawable.menu_setting,
			R.string.index_nav_setting),
	FEED_BACK(R.id.index_nav_feedback, R.drawable.menu_chart,
			R.string.index_nav_feedback),
	FOOD_PRINT(R.id.index_nav_food_print, R.drawable.menu_map, R.string.index_nav_foodprint),
	SHARE_APP(R.id.index_nav_share_app, R.drawable.menu_map, R.string.index_nav_shareapp),
	MORE_TOOL(R.id.index_nav_more_tools, R.drawable.menu_star,
				R.string.index_nav_moretools),
	EXIT(R.id.index_nav_exit, R.drawable.menu_power, R.string.index_nav_exit);

	public int row_id;
	public int image_resid;
	public int mid_text_resid;

	private INDEX_NAV_MENU(int row_id, int image_resid, int mid_text_resid) {
		this.row_id = row_id;
		this.image_resid = image_resid;
		this.mid_text_resid = mid_text_resid;
	}

	public static INDEX_NAV_MENU[] getLoginMenus(){
		return new INDEX_NAV_MENU[] {INDEX_DEFAULT, PROFILE,
				MSG_BOX, FOOD_PRINT, FAV_FOOD, FAV_PLACE, FRIENDS_FEED, 
				SWITCH_CITY, SETTING, FEED_BACK, EXIT};
	}
	
	public static INDEX_NAV_MENU[] getUnLoginMenus(){
		return new INDEX_NAV_MENU[] {INDEX_DEFAULT, LOGIN_REGISTER,
				SWITCH_CITY, SETTING, FEED_BACK};
	}
}
