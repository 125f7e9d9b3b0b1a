/*
 * A plain set of eight kinds, with no data or behaviour of its own.
 */
package com.lorvenia.enums;

public enum WATER_FALL {
	NEARBY_FOOD,
	MONTH_BEST_FOOD,
	WEEK_BEST_FOOD,
	LAST_FOOD,
	FRIENDS_FEED,
	SEARCH_FOOD,
	WEEK_MAGZINE,
	LIKE_MOST;
}
