/*
 * Checks connectivity through ConnectivityManager, showing a toast when nothing is connected, and
 * names the active network type.
 */
package com.lorvenia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetWorkUtil {

    /**
     * Returns true at the first network in the CONNECTED state. Otherwise, including when the
     * service is absent, it shows a toast and returns false, so it must run on a thread that can
     * show a Toast.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            showNoNetworkInfo(context);
        } else {
			final NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

            showNoNetworkInfo(context);
        }

        return result;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the type is reported as "unknown".
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            return activeNetInfo.getTypeName();
        }

        return "unknown";
    }

    private static void showNoNetworkInfo(Context context) {
        Toast.makeText(context, "网络链接不可用..请保持联网状态..", Toast.LENGTH_SHORT).show();
    }

}
