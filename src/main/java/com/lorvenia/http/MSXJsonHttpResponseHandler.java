/*
 * Wraps the loopj JSON response handler so every request reports analytics through MSX and
 * subclasses get simpler hooks. A JSON body that JSONUtil accepts goes to onMSXSuccess. One it
 * rejects is logged as a failure under httpReq and goes to onMSXFailure. A transport failure is
 * logged under a city-and-network key, shown to the user, then passed to onMSXError. Call
 * setHttpReq before recordReqBegin so the begin and end events carry the same request name.
 */
package com.lorvenia.http;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.util.JSONUtil;
import com.lorvenia.util.MSX;
import com.lorvenia.util.UIUtil;

import org.json.JSONObject;

public class MSXJsonHttpResponseHandler extends JsonHttpResponseHandler {

    private static final String TIME_OUT_ERROR = "socket time out";

    private static final String RESOLVE_HOST_ERROR = "can't resolve host";

    private Context context;

    private String httpReq;

    /**
     * Private so every handler is built with a Context, which the analytics and error UI calls
     * need.
     */
    private MSXJsonHttpResponseHandler() {
    }

    public MSXJsonHttpResponseHandler(Context context) {
        this();
        this.context = context;
    }

    protected void onMSXSuccess(JSONObject json) {

    }

    protected void onMSXFailure(JSONObject json) {

    }

    protected void onMSXError() {

    }

    protected void onMSXFinish() {

    }

    @Override
    public void onSuccess(JSONObject json) {
        if (JSONUtil.isSuccess(json)) {
            onMSXSuccess(json);
        } else {
            MSX.onHttpEventFailure(context, httpReq);
            onMSXFailure(json);
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        ProfileConstant profile = ProfileConstant.getInstance(context);
        String key = String.format("%s_%s", profile.getCityName(), profile.getNetworkType());
        // Only these exact messages match; null or any other text is recorded as another error.
        if (content != null && RESOLVE_HOST_ERROR.equals(content)) {
            MSX.onHttpEventHostError(context, key);
        }
        else if (content != null && TIME_OUT_ERROR.equals(content)) {
            MSX.onHTTPEventTimeoutErrot(context, key);
        } else {
            MSX.onHTTPEventOtherError(context, key);
        }
        UIUtil.showRequestError(context);
        onMSXError();
    }

    @Override
    public void onFinish() {
        MSX.onHttpEventEnd(context, httpReq);
        onMSXFinish();
    }

    public void setHttpReq(String httpReq) {
        this.httpReq = httpReq;
    }

    public void recordReqBegin() {
        MSX.onHttpEventBegin(context, httpReq);
    }
}
