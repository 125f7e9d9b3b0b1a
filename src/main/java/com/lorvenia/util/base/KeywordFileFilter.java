/*
 * Accepts a file only when its name contains every keyword, ignoring case by lower-casing both
 * sides with the US locale. With no keywords, every file is accepted.
 */
package com.lorvenia.util.base;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * 根据关键字过滤文件，名称同时含有keywords的文件将被接受。
 */
public class KeywordFileFilter implements FileFilter {
	/** 过滤关键字 */
	private String[] keywords;

	public KeywordFileFilter(String... keywords) {
		this.keywords = keywords;
	}

	@Override
	public boolean accept(File pathname) {
		// Only the file name is matched, not its parent path.
		String filename = pathname.getName().toLowerCase(Locale.US);
		boolean res = true;
		for (String key : keywords) {
			// Compared in lower case on both sides.
			key = key.toLowerCase(Locale.US);
			if (!filename.contains(key)) {
				return false;
			} else {
				if (res && filename.contains(key)) {
					res = true;
				} else {
					res = false;
				}
			}
		}
		return res;
	}

}
