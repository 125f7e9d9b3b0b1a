package com.welvotro.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class DirectoryUtils {
	/** The path with one trailing separator. */
	public static String formatPath(String path) {
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	public static String getAppDirectoryName(Context context) {
		return context.getPackageName();
	}

	/** Creates the app's directory on external storage. */
	public static void createDirectories(Context context) {
		new File(formatPath(Environment.getExternalStorageDirectory().getAbsolutePath()) + getAppDirectoryName(context)).mkdirs();
	}

	/** The message's own directory under the app's files, created if missing, with a trailing separator. */
	public static String getDirectory(Context context, String messageId) {
		File dir = new File(context.getFilesDir(), messageId);
		dir.mkdirs();
		return formatPath(dir.getAbsolutePath());
	}
}
