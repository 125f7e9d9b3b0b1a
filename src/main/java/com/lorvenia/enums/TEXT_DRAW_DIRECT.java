/*
 * Names the TextView side on which a compound drawable is placed.
 */
package com.lorvenia.enums;

public enum TEXT_DRAW_DIRECT {
	TOP,
	BOTTOM,
	LEFT,
	RIGHT;
}
