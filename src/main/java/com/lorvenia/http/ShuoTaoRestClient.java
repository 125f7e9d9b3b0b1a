/*
 * Holds one shared AsyncHttpClient and sends GET and POST requests to paths under BASE_URL. The
 * static instance is created when the class loads. Its constructor sets BASE_URL from the
 * lorvenia.base_url system property and creates the client, so the static methods can use both
 * from the first call. Call changeCookieHeader before requests that need the session and position.
 */
package com.lorvenia.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.base.ProfileConstant;

public class ShuoTaoRestClient {
   
	public static String BASE_URL;
    
    private static AsyncHttpClient client;
    
    private static ShuoTaoRestClient instance = new ShuoTaoRestClient();
    
    private ShuoTaoRestClient() {
    	BASE_URL = System.getProperty("lorvenia.base_url", "https://api.foodguide.example");
        client = new AsyncHttpClient();
    }
    
    public static synchronized ShuoTaoRestClient getInstance() {
    	if (instance == null)
    		instance = new ShuoTaoRestClient();
    	return instance;
    }
    
    public static void changeCookieHeader(ProfileConstant profile) {
    	StringBuffer sb = new StringBuffer();
    	// The cookie reads "sessionid=S;pos-x=LNG;pos-y=LAT", so x carries the longitude and y the
    	// latitude.
    	sb.append(String.format("sessionid=%s", profile.getSessionid()));
    	sb.append(String.format(";pos-x=%s", profile.getLng()));
    	sb.append(String.format(";pos-y=%s", profile.getLat()));
    	client.addHeader("Cookie", sb.toString());
    	client.setUserAgent(String.format("android-client-%s", profile.getClientVersionCode()));
    }
    
    public static void cancelAllRequest(Context context) {
    	client.cancelRequests(context, true);
    }
    
    public static void get(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // This is plain concatenation, so relativeUrl needs its own leading slash unless BASE_URL
        // ends with one.
        return BASE_URL + relativeUrl;
    }
}
