/*
 * Orders files by last-modified time, oldest first; equal times compare as 0.
 */
package com.lorvenia;

import java.io.File;
import java.util.Comparator;

/**
 * 自定义文件最后修改时间排序
 * 
 */
public class FileLastModifSort implements Comparator<File> {

	@Override
	public int compare(File lhs, File rhs) {
		// Example: a file modified at 1000 against one at 2000 returns -1.
		if (lhs.lastModified() > rhs.lastModified()) {
			return 1;
		} else if (lhs.lastModified() == rhs.lastModified()) {
			return 0;
		} else {
			return -1;
		}
	}

}
