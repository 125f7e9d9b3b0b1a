/*
 * Downloads bitmaps for ImageWorker: each request key is turned into a string, logged, and fetched
 * as a URL through BitmapUtil.
 */
package com.lorvenia.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorvenia.util.BitmapUtil;
import com.lorvenia.util.MSX;

public class MSXImageFetcher extends ImageWorker {
	public MSXImageFetcher(Context context){
		super(context);
	}
	
	@Override
	protected Bitmap processBitmap(Object data) {
		// A null key becomes the text "null".
		String url = String.valueOf(data);
		MSX.print("MSXImageFetcher", "down bitmap: "+url);
		return BitmapUtil.getBitmapFromUrl(url);
	}
}
