/*
 * Shares one UploadPicture through a lazily created singleton; refreshData swaps the picture, and
 * destory clears both, so the next getInstance builds a fresh one.
 */
package com.lorvenia.activity.base;

import com.lorvenia.activity.upload.queue.UploadPicture;

public class UploadConstant {
	private static UploadConstant instance = null;

	private UploadPicture picture;
	
	private UploadConstant() {
		picture = new UploadPicture();
	}
	
	public static synchronized UploadConstant getInstance() {
		if (instance == null) {
			instance = new UploadConstant();
		}
		return instance;
	}

	public void refreshData(UploadPicture picture) {
		this.picture = picture;
	}
	
	public UploadPicture getUploadPicture() {
		return this.picture;
	}
	
	public void destory() {
		picture = null;
		instance = null;
	}
}
