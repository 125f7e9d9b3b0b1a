package com.lorvenia;

import java.io.File;
import java.util.Comparator;

/**
 * 自定义文件最后修改时间排序
 * 
 */
public class FileLastModifSort implements Comparator<File> {

	@Override
	public int compare(File arg0, File arg1) {
		// Ascending by modification time, so the oldest file sorts first.
		if (arg0.lastModified() > arg1.lastModified()) {
			return 1;
		} else if (arg0.lastModified() == arg1.lastModified()) {
			return 0;
		} else {
			return -1;
		}
	}

}
