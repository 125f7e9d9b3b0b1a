/*
 * Gets a single position fix from the Amap location manager and hands it to a caller's
 * LocationListener. startListening registers this proxy with whichever of the "lbs" and "gps"
 * providers are enabled. The first onLocationChanged stores the coordinates as floats in
 * ProfileConstant, forwards the Location and unregisters everything, so each fix needs a new
 * startListening. Provider callbacks are forwarded only while a listener is set.
 */
package com.lorvenia.location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.amap.mapapi.location.LocationManagerProxy;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.constval.ConstDevice;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.MSX;
import com.umeng.analytics.MobclickAgent;

public class AmapLocationListenerProxy implements LocationListener
{
    private LocationListener mListener = null;
    private final LocationManagerProxy mLocationManager;
    private Activity activity = null;

    public AmapLocationListenerProxy(Activity activity)
    {
    	mLocationManager = LocationManagerProxy.getInstance(activity);
        this.activity = activity;
    }
    
    public boolean startListening(LocationListener pListener)
    {
    	// Becomes true when at least one provider accepts the registration; it stays false when
    	// neither "lbs" nor "gps" is enabled or both throw.
    	boolean result = false;
        mListener = pListener;
        for (String provider : mLocationManager.getProviders(true))
		{
			 if ("lbs".equals(provider) || "gps".equals(provider))
			 {
	             try
	             {
	            	 mLocationManager.requestLocationUpdates(provider, ConstDevice.LOCATION_UPDATE_TIME, ConstDevice.LOCATION_UPDATE_DISTANCE, this);
	            	 result = true;
	             }
	             catch (IllegalArgumentException e)
	             {
	                 // A provider that rejects the request is logged and skipped, so the other one
	                 // can still register.
	                 MSX.print("AmapLocationListenerProxy", e.toString());
	             }
			 }
		}
    	
        // 友盟统计
        MobclickAgent.onEvent(activity, "ZERG_gps_start");
        return result;
    }

    public void stopListening()
    {
    	mLocationManager.removeUpdates(this);
        // Clearing the listener makes any later callbacks do nothing.
        mListener = null;
        MSX.print("AmapLocationListenerProxy", "stopListening");
    }

    @Override
	public void onLocationChanged(Location location)
	{
		if (mListener != null) {
			MSX.print("position-provider", location.getProvider());

			ProfileConstant profile = ProfileConstant.getInstance(activity);
			profile.setLat(CommonUtil.doubleTofloat(location.getLatitude()));
			profile.setLng(CommonUtil.doubleTofloat(location.getLongitude()));

			mListener.onLocationChanged(location);

	        // 友盟统计
	        MobclickAgent.onEvent(activity, "ZERG_gps_end");
		}
		// Runs even when no listener is set, so one fix always ends the updates.
		stopListening();
	}
	
    @Override
	public void onProviderDisabled(String provider)
	{
	    if (mListener != null)
	    {
	        mListener.onProviderDisabled(provider);
	    }
	}

    @Override
	public void onProviderEnabled(String provider)
	{
	    if (mListener != null)
	    {
	        mListener.onProviderEnabled(provider);
	    }
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		if (mListener != null)
		{
			mListener.onStatusChanged(provider, status, extras);
		}
	}
}
