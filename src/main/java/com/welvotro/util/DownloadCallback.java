package com.welvotro.util;

public interface DownloadCallback {
	void onResult(boolean success, String filePath);
}
