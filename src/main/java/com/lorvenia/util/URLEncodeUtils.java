package com.lorvenia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncodeUtils {

	/**
	 * UTF-8 form encoding, e.g. "川菜 小吃" gives "%E5%B7%9D%E8%8F%9C+%E5%B0%8F%E5%90%83".
	 */
	public static String encodeURL(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform has UTF-8.
			throw new IllegalStateException(e);
		}
	}
}
