/*
 * Static helpers shared by the screens. They close streams, open the login and profile-setting
 * screens with transition animations, send the share-app and config requests, control the soft
 * keyboard, clean up text, free bitmaps and map a rating to a drawable id. The two network helpers
 * read the session id from ProfileConstant, and on success the config request writes the returned
 * session id back into that same ProfileConstant, which shareApp and getReqConfigUrl read from
 * later. The class keeps no state of its own.
 */
package com.lorvenia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.LoginAndRegisterActivity;
import com.lorvenia.activity.ProfileSettingActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.constval.ConstDevice;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.welvotro.R;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * helper tool for all data type or activity
 */
public class CommonUtil {

    private static final String TAG = CommonUtil.class.getSimpleName();

    /**
     * Ignores a null stream and swallows any IOException from close, so callers can use it in
     * cleanup paths without a try block of their own.
     */
    public static void closeStream(final Closeable stream) {
		if (null != stream) {
			try {
				stream.close();
			} catch (final IOException e) {
								
			}
		}
	}
	
	/**
	 * 
	 * @param url
	 * 图片下载地址
	 * @return 图片文件名
	 */
	public static String splitFileName(String url){
		// String.split drops trailing empty strings, so "a/b.jpg" gives "b.jpg" and "a/b/" gives
		// "b". A string with no slash comes back whole, and a null url throws
		// NullPointerException.
		String[] splits = url.split("/");
		return splits[splits.length-1];
	}

    /**
     * share to sina
     *
     * @param context
     */
    public static void shareApp(Context context) {
        final ProfileConstant profile = ProfileConstant.getInstance(context);

        // The request goes out only while the share is not yet recorded and no newer version is
        // flagged. Success sets the recorded flag, so later calls send nothing.
        if (!profile.isShareWeibo() && !profile.isHasNewVersion()) {
            MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(
                    context) {

                @Override
                protected void onMSXSuccess(JSONObject response) {
                    profile.setShareWeibo(true);
                }
            };
            RequestParams params = new RequestParams();
            params.put("client_type", ConstDevice.CLIENT_TYPE);
            params.put("session_id", profile.getSessionid());
            HTTPREQ.SHARE_APP.execute("", params, handler);
        }
    }

    /**
     * Opens the login screen and expects a result under requestCode.
     */
    public static void startLoginActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginAndRegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
        // overridePendingTransition only applies when called right after startActivity or finish,
        // so it must stay after the launch.
        switchActivityByAnim(activity, R.anim.push_up_in, R.anim.fade_out);
    }

    public static void startLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginAndRegisterActivity.class);
        activity.startActivity(intent);
        switchActivityByAnim(activity, R.anim.push_up_in, R.anim.fade_out);
    }

    public static void switchActivityByAnim(Activity activity, int anim_in,
            int anim_out) {
        activity.overridePendingTransition(anim_in, anim_out);
    }

    /**
     *
     * @param activity
     * @param task posted once the config request has finished, may be null
     */
    public static void simpleConfig(final Activity activity, final Runnable task) {
        // Sends the config request built from getReqConfigUrl and copies fields of the response's
        // result object into ProfileConstant.
        final ProfileConstant profile = ProfileConstant.getInstance(activity);
        MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(activity) {
            @Override
            protected void onMSXSuccess(JSONObject response) {
                JSONObject result = response.optJSONObject("result");

                profile.setLastVersionCode(result.optInt("android_version"));
                profile.setSessionid(result.optString("session_id"));
                profile.setBestUnreadCount(result.optInt("best_unread_count", 0));
                profile.setLastUnreadCount(result.optInt("last_unread_count", 0));
                profile.setLastMsgfeedCount(result.optInt("last_msgfeed_count", 0));
                profile.setDefaultDistance(result.optString("default_distance", "500"));
                // thirdPartyStatus is filled in a fixed slot order: sina connected, sina expired,
                // qq connected, qq expired. Absent connected flags default to 0 and absent expired
                // flags default to 1.
                profile.thirdPartyStatus[0] = result.optInt("sina_connected", 0);
                profile.thirdPartyStatus[1] = result.optInt("sina_expired", 1);
                profile.thirdPartyStatus[2] = result.optInt("qq_connected", 0);
                profile.thirdPartyStatus[3] = result.optInt("qq_expired", 1);
            }

            @Override
            protected void onMSXFinish() {
                if (task != null) {
                    // The task is posted through a Handler bound to the Looper of the thread
                    // running onMSXFinish, not run inline, so it starts after the callback
                    // returns. A null task is skipped.
                    new Handler().post(task);
                }
            }

        };
        // The config values travel in the query string passed as the first argument, with no body
        // params.
        HTTPREQ.CONFIG.execute(getReqConfigUrl(activity), null, handler);
    }

    /**
     * Builds the query without a leading question mark, e.g.
     * lat=30.1&lng=120.2&client_type=android&session_id=abc&correctoffset=0. Values are appended
     * as they are, without URL encoding.
     */
    public static String getReqConfigUrl(Context context) {
        ProfileConstant profile = ProfileConstant.getInstance(context);
        StringBuffer sb = new StringBuffer();
        sb.append("lat=" + profile.getLat());
        sb.append("&lng=" + profile.getLng());
        sb.append("&client_type=android");
        sb.append("&session_id=" + profile.getSessionid());
        sb.append("&correctoffset=0");
        return sb.toString();
    }

    public static float doubleTofloat(double source) {
        // Going through String.valueOf makes the flooring below work on the decimal digits the
        // double prints as, not on its exact binary expansion.
        BigDecimal bd = new BigDecimal(String.valueOf(source));
        // ROUND_FLOOR rounds toward negative infinity, so 1.23456789 becomes 1.2345678 and
        // -1.23456789 becomes -1.2345679 before narrowing to float.
        bd = bd.setScale(7, BigDecimal.ROUND_FLOOR);
        return bd.floatValue();
    }

    public static void hideInputKeyboard(final Context context, final IBinder iBinder) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // iBinder is the window token the keyboard belongs to; flag 0 asks to hide it however it
        // was shown.
        imm.hideSoftInputFromWindow(iBinder, 0);
    }

    public static void showInputKeyboard(final Context context, final View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The \s* alternative matches every whitespace run, plus empty matches between
            // characters, so all whitespace is removed: "a b\n c" becomes "abc". Null input gives
            // an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 替换掉页面回复的字段
     * @param str
     * @return
     */
    public static String replaceReply(String str) {
        String dest = "";
        if (str != null) {
            // The greedy .* runs to the last half or full width colon, so "回复A:b:c" becomes "c".
            // Text not starting with the prefix is returned unchanged.
            dest = str.replaceAll("^回复.*[：:]", "");
        }
        return dest;
    }

    public static void recycleImageView(final ImageView img) {
        if (null != img) {
            final Drawable drawable = img.getDrawable();
            // Only a BitmapDrawable owns a bitmap to free. The drawable stays set on the view, so
            // the view needs a new drawable before it draws again.
            if (null != drawable && drawable instanceof BitmapDrawable) {
                final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                final Bitmap bitmap = bitmapDrawable.getBitmap();

                // Skipping already recycled bitmaps lets this be called more than once for the
                // same view.
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    public static void authForShare(Activity activity, final String thirdParty, int requestCode) {
        final Intent intent = new Intent(activity, ProfileSettingActivity.class);

        // The profile setting screen receives the third party name as the action query parameter
        // of this custom scheme URI.
        final String data = String.format("lorvenia://ProfileSetting?action=%s", thirdParty);
        intent.setData(Uri.parse(data));

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 根据评分获取评分的大图标的资源id
     *
     * @param context
     * @return 评分图标的resource id
     */
    public static int getPlaceStarDrawId(final String star, final Context context) {
        int res = 0;
		if (!TextUtils.isEmpty(star)) {
			final StringBuffer sb = new StringBuffer();
			sb.append("star_");
			
			// A one-character rating gets a zero fraction, and a decimal rating swaps its dot for
			// an underscore: "4" looks up star_4_0 and "4.5" looks up star_4_5.
			if (star.length() == 1) {
			    sb.append(star + "_0");    
			} else {
			    sb.append(star.replace(".", "_"));
			}
			
			// getIdentifier returns 0 when no drawable has that name, so an empty rating and an
			// unknown rating both yield 0.
			res = context.getResources().getIdentifier(
					sb.toString(), "drawable", context.getPackageName());
		}
        return res;
    }
    
    public static int getPlaceStarDrawId(final int star, final Context context) {
        // A zero rating returns 0 without a lookup. 3 becomes "3" and resolves star_3_0, while 10
        // has two characters and resolves star_10.
        return star == 0 ? 0 : getPlaceStarDrawId(String.valueOf(star), context);
    }
}
