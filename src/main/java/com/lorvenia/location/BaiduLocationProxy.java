/*
 * Requests positions from the Baidu LocationClient in gcj02 coordinates with address text, and
 * reports them to one MSXLocationListener. startListening registers this proxy and starts the
 * client only once, but asks for a fresh location on every call. onReceiveLocation sorts each
 * result by its loc type. A failure calls enableMyLocation. A success saves the latitude and
 * longitude into ProfileConstant, then calls onLocationChanged and disableMyLocation.
 * stopListening unregisters and stops the client.
 */
package com.lorvenia.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.MSX;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;

public class BaiduLocationProxy implements BDLocationListener {

	private static final String TAG = BaiduLocationProxy.class.getSimpleName();
	private Context context;
	private ProfileConstant profile;
	private LocationClient mLocClient;
	private MSXLocationListener msxListener;

	public BaiduLocationProxy(final Context context) {
		// Stores the application context, which the analytics calls use.
		this.context = context.getApplicationContext();
		this.profile = ProfileConstant.getInstance(context);
		mLocClient = new LocationClient(context);

		LocationClientOption option = new LocationClientOption();
		option.setProdName(context.getString(R.string.app_name));
		// 设置返回的位置坐标系类型
		option.setCoorType("gcj02");
		option.setOpenGps(true);
		option.disableCache(true);
		// 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
		option.setAddrType("all");
		mLocClient.setLocOption(option);
	}

	/**
	 * 开始监听
	 * 
	 * @param listener
	 */
	public void startListening(MSXLocationListener listener) {
		// A later call replaces the listener even when the client is already running.
		msxListener = listener;
		if (mLocClient != null && !mLocClient.isStarted()) {
			MSX.print(TAG, "#########startListening########");
			MobclickAgent.onEvent(context, "ZERG_gps_start");
			mLocClient.registerLocationListener(this);
			mLocClient.start();
		}
		mLocClient.requestLocation();
	}

	/**
	 * 停止定位监听
	 */
	public void stopListening() {
		MSX.print(TAG, "##########stopListening#########");
		MobclickAgent.onEvent(context, "ZERG_gps_end");
		mLocClient.unRegisterLocationListener(this);
		mLocClient.stop();
		msxListener = null;
	}

	private void initConfig(float lat, float lng) {
		profile.setLat(lat);
		profile.setLng(lng);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Results that arrive after stopListening, when msxListener is null, are dropped.
		if (location == null || msxListener == null) {
			return;
		}

		int errorCode = location.getLocType();
		MSX.print(TAG, "---- errorCode: " + errorCode);
		// 62, 63 and 67 are failures too: no fix, no network, no offline fix.
		if (errorCode >= 162 || errorCode == 62 || errorCode == 63 || errorCode == 67) {
			MobclickAgent.onEvent(context, "ZERG_gps_failure");
			msxListener.enableMyLocation();
		} else {
			float lat = CommonUtil.doubleTofloat(location.getLatitude());
			float lng = CommonUtil.doubleTofloat(location.getLongitude());
			MSX.print(TAG, "Gcj02: " + lat + "," + lng + ", address: " + location.getAddrStr());
			// The profile is updated before the listener runs, so the listener can read the new
			// position from ProfileConstant.
			initConfig(lat, lng);
			msxListener.onLocationChanged(location);
			msxListener.disableMyLocation();
		}

	}

	@Override
	public void onReceivePoi(BDLocation location) {
		
	}

}
