/*
 * Pairs each notification state with an icon drawable and a status string resource; ING and
 * FAILURE use the platform's built-in icons.
 */
package com.lorvenia.enums;

import com.welvotro.R;

public enum NOTIFY_STATE {
	ING(android.R.drawable.stat_sys_upload, R.string.notify_status_ing),
	SUCCESS(R.drawable.notify_sucess, R.string.notify_status_success),
	FAILURE(android.R.drawable.stat_notify_error, R.string.notify_status_failure);

	public int uploadDraw;
	public int resId;
	
	private NOTIFY_STATE(int drawable, int resid) {
		this.uploadDraw = drawable;
		this.resId = resid;
	}
}
