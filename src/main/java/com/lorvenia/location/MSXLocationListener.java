/*
 * Receives BaiduLocationProxy results: onLocationChanged then disableMyLocation on a fix,
 * enableMyLocation on failure.
 */
package com.lorvenia.location;

import com.baidu.location.BDLocation;

public interface MSXLocationListener {
	public void onLocationChanged(BDLocation location);
	
	public void enableMyLocation();
	
	public void disableMyLocation();
}
