package com.lorvenia.enums;

import android.graphics.Bitmap;

import java.io.File;

public enum IMAGECACHE {
	/**
	 * Each entry holds a compression format, a quality from 0 to 100 (Android ignores it for PNG),
	 * and a directory path. For example, UPLOAD's path is "/lorvenia/FoodShare" on systems that
	 * use "/".
	 */
	UPLOAD(Bitmap.CompressFormat.JPEG, 90, String.format("%smeishixing%sFoodShare", File.separator, File.separator)),//上传
	PLACE_CATEGORY(Bitmap.CompressFormat.PNG, 100, String.format("%smeishixing%s.place_env_img", File.separator, File.separator)),
	COMMON(Bitmap.CompressFormat.JPEG, 90, String.format("%smeishixing%s.cache", File.separator, File.separator));//common
	public Bitmap.CompressFormat image_type;
	public int image_quality;
	public String image_dir;
	IMAGECACHE(Bitmap.CompressFormat format,int quality,String dir){
		image_type = format;
		image_quality = quality;
		image_dir = dir;
	}
}
