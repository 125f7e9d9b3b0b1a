/*
 * Adds a location step to ProcessImageActivity. After the first image is shown, the next button is
 * disabled and a "locating" dialog is shown while location listening runs. Each location callback
 * enables the button again and dismisses the dialog. Listening stops only when the screen is
 * destroyed.
 */
package com.lorvenia.activity.upload;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.lorvenia.location.BaiduLocationProxy;
import com.lorvenia.location.MSXLocationListener;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

public class UploadByGallery extends ProcessImageActivity implements
		MSXLocationListener {
	
	private BaiduLocationProxy bdLocProxy;
	private Button nextBtn;
	/**
	 * Ensures that only the first successful image load starts location, even when more images are
	 * loaded later.
	 */
	private boolean firstCreate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bdLocProxy = new BaiduLocationProxy(this);
		nextBtn = (Button)findViewById(R.id.header_right_btn);
		firstCreate = true;
	}
	
	@Override
	protected void onDestroy() {
		// A fix that never came leaves location listening on, so it ends with the screen.
		disableMyLocation();
		super.onDestroy();
	}
	
	@Override
	protected void setImageURI(Uri uri, Bitmap bitmap) {
		super.setImageURI(uri, bitmap);
		if(firstCreate) {
			firstCreate = false;
			enableMyLocation();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case R.id.location_dialog:
			dialog = UIUtil.showCommonLoadingDialog(this, "正在定位...");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void enableMyLocation() {
		if(bdLocProxy != null) {
			// The button is enabled again only in onLocationChanged, so the user cannot move on
			// before a location arrives.
			if(nextBtn != null) nextBtn.setEnabled(false);
			UIUtil.showMSXDialog(this, R.id.location_dialog);
			bdLocProxy.startListening(this);
		}
	}

	@Override
	public void disableMyLocation() {
		if(bdLocProxy != null) { // pause定位
			bdLocProxy.stopListening();
		}
	}

	@Override
	public void onLocationChanged(BDLocation location) {
		CommonUtil.simpleConfig(this, new Runnable() {
			
			@Override
			public void run() {
				if(nextBtn != null) nextBtn.setEnabled(true);
				UIUtil.dismissMSXDialog(UploadByGallery.this, R.id.location_dialog);
			}
		});		
	}

}
