/*
 * Holds fixed strings and numbers shared across the app for client identification, default
 * location, location updates, the maps app, third-party accounts and hosts.
 */
package com.lorvenia.constval;

public class ConstDevice {

    public static final String CLIENT_TYPE = "3";

    public static final String REG_FROM = "2";

    public static final String PLATFORM = "android";

    public static final String LOG_VERSION_PRE = "ZERG_";

    /**
     * The default coordinates are 0 for both latitude and longitude.
     */
    public static final float DEFAULT_LAT = 0;
    public static final float DEFAULT_LNG = 0;

    public static final long LOCATION_UPDATE_TIME = 0;
    public static final float LOCATION_UPDATE_DISTANCE = 0;

    /**
     * Class name and package name of the maps app, kept together as a pair.
     */
    public static final String GMAP_ACTIVITY = "com.google.android.maps.MapsActivity";
    public static final String GMAP_PACKAGE_NAME = "com.google.android.apps.maps";

    /**
     * 桌面快捷方式启动标识Action
     */
    public static final String BOOT_FROM_SHORTCUT = "android.intent.action.BOOT_FROM_SHORTCUT";

    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static final String REDIRECT_URL = "http://app.example";
    public static final int UPLOAD_FOOD_MODE = 1;

    public static final String STATIC_RESOURCE_HOST = "http://static.example";

    /**
     * Short identifiers for the two third-party accounts.
     */
    public static final String THIRD_PARTY_SINA = "sina";
    public static final String THIRD_PARTY_QQ = "qq";
}
