/*
 * Keeps user and device settings for the whole process, backed by the app's private
 * SharedPreferences: login state, user id, session id, last location, city, default search
 * distance and a few flags. The constructor reads the saved values once, using defaults for
 * missing keys, so every getter reads memory only. Each persisting setter commits the new value
 * and then updates its field. Version codes, unread counts, network type, photo coordinates, the
 * hot city list and the third-party flags are held only in memory and start over with each new
 * instance. Setting the session id also pushes the new cookie to the REST client.
 */
package com.lorvenia.activity.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvenia.http.ShuoTaoRestClient;
import com.lorvenia.pojo.UserBase;
import com.lorvenia.util.MSX;
import com.lorvenia.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

public class ProfileConstant {

    private static ProfileConstant instance = null;

    /**
     * Preferences file named after the package, opened in private mode.
     */
    private SharedPreferences settings;

    
    
    
    private boolean isLogin;
    private long uid;
    private String sessionid;
    private boolean isManualChangeCity;
    

    private long lastUploadPlaceId;
    private String lastUploadPlaceName;
    private String defaultDistance;
    private boolean isShortCutCreated;
    private List<Integer> hotCityList;

    //以下字段，cache应用版本相关
    private int clientVersionCode;
    private int lastVersionCode;
    
    private boolean isShareWeibo;
    
    private boolean recivePush;
    
    
    
    private int lastUnreadCount;
    private int bestUnreadCount;
    private String networkType;
    
    private int lastMsgfeedCount;
    /**
     * Holds two pairs of flags, indexes 0–1 and 2–3, one pair per third-party account. A pair
     * counts as authorized only when it reads 1,0, and both pairs start as 0,1; the flags are
     * never persisted.
     */
    public int[] thirdPartyStatus = { 0, 1 , 0 ,1};
    
    private ProfileConstant(Context context) {
        settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        isShareWeibo = settings.getBoolean("is_share_weibo", false);
        
        isLogin = settings.getBoolean("is_login", false);
        uid = settings.getLong("uid", 0);
        sessionid = settings.getString("session_id", "");
        lat = settings.getFloat("last_lat", 0f);
        lng = settings.getFloat("last_lng", 0f);
        // On a first run, with no saved city, the id defaults to 3 and the name to the matching
        // default string.
        cityId = settings.getInt("city_id", 3);
        cityName = settings.getString("city_name", "北京");
        isManualChangeCity = settings.getBoolean("is_manual_change_city", false);
        lastUploadPlaceId = settings.getLong("last_upload_place_id", 0L);
        lastUploadPlaceName = settings.getString("last_upload_place_name", "");
        isShortCutCreated = settings.getBoolean("shortcut_create", false);
        // Kept as a string because PlaceListBase compares it with the entries of the
        // distance_value array.
        defaultDistance = settings.getString("default_distance", "500");  
        recivePush = settings.getBoolean("recive_push", true);
        networkType = NetWorkUtil.getNetworkType(context);
        hotCityList = new ArrayList<Integer>();
        // Taken once at construction; isHasNewVersion compares it with lastVersionCode.
        clientVersionCode = MSX.getNativeVersion(context);
    }

    /**
     * Only the context of the first call builds the instance; later contexts are ignored.
     */
    public static synchronized ProfileConstant getInstance(Context context) {
        if (instance == null)
            instance = new ProfileConstant(context);
        return instance;
    }
    
    /**
     * commit writes synchronously, then the in-memory field follows; every persisting setter below
     * uses this same pattern.
     */
    public void setShareWeibo(boolean isShareWeibo){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_share_weibo", isShareWeibo);
        editor.commit();
        this.isShareWeibo = isShareWeibo;
    }
    
    public void setRecivePush( boolean recivePush  ){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("recive_push", recivePush);
        editor.commit();
        this.recivePush = recivePush;   
    }
    public void setSinaAuth() {
        thirdPartyStatus[0] = 1;
        thirdPartyStatus[1] = 0;
    }

    public void setQQAuth() {
        thirdPartyStatus[2] = 1;
        thirdPartyStatus[3] = 0;

    }
    
    public void clearSinaAuth(){
        thirdPartyStatus[0] = 0;
        thirdPartyStatus[1] = 1;
    }
    
    public void clearQQAuth(){
        thirdPartyStatus[2] = 0;
        thirdPartyStatus[3] = 1;
    }

    public  boolean isSinaAuth(){
       // True only for the pair 1,0; the initial pair 0,1 gives false.
       return (thirdPartyStatus[0] == 1 && thirdPartyStatus[1] == 0); 
    }  
    public  boolean isQQAuth(){
        return (thirdPartyStatus[2] == 1 && thirdPartyStatus[3] == 0);
    }
    /**
     * An id of 0 also counts as the current user. E.g. after logout the stored uid is -1, so only
     * 0 or -1 match.
     */
    public boolean isUself(long uid) {
        return (uid==0 || uid == this.uid  );
    }
    /**
     * A null or non-numeric string makes parseLong throw NumberFormatException, which yields
     * false.
     */
    public boolean isUself(String uid) {
        boolean result = false;
        try {
            
        long l_uid = Long.parseLong(uid);
            
            result = isUself( l_uid );
        } catch (NumberFormatException e) {
           
        }
        return  result;
    }
    
    /**
     * A null user writes -1 and empty name and image; username and userimg are persisted only and
     * have no fields here.
     */
    public void setUerInfo( UserBase user){
        SharedPreferences.Editor editor = settings.edit();
        if( user != null ){
            editor.putLong("uid", user.getUser_id());
            editor.putString("username", user.getName()); 
            editor.putString("userimg", user.getUser_image());
            uid=user.getUser_id();
        }else{
            editor.putLong("uid", -1);
            editor.putString("username", "");
            editor.putString("userimg", "");
            uid=-1;
        }
        
        editor.commit();
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Logging out first resets the user info to -1, then stores the flag.
     */
    public void setLogin(boolean isLogin) {
        if (!isLogin){
            setUerInfo(null);
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_login", isLogin);
        editor.commit();
        this.isLogin = isLogin;
    }

    public long getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    /**
     * Runs after the field update, so the instance passed to the REST client already carries the
     * new session id.
     */
    public void setSessionid(String sessionid) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("session_id", sessionid);
        editor.commit();

        this.sessionid = sessionid;
        // set the cookie into the http header
        ShuoTaoRestClient.changeCookieHeader( this  );
    }

    private float lat;
    private float lng;
    private float photoLat;
    private float photoLng;

    /**
     * A positive photo latitude overrides the saved one, e.g. photoLat 31.2 is returned over lat
     * 39.9; 0 or a negative value falls back to lat.
     */
    public float getLat() {
        return photoLat > 0 ? photoLat : lat;
    }

    public void setLat(float lat) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("last_lat", lat);
        editor.commit();
        this.lat = lat;
        
    }

    public float getLng() {
        return photoLng > 0 ? photoLng : lng;
    }

    public void setLng(float lng) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("last_lng", lng);
        editor.commit();
        this.lng = lng;
    }

    private int cityId;
    
    public int getCityId() {
        return cityId;
    }
    
    public void setDefaultDistance(String defaultDistance) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("default_distance", defaultDistance);
        editor.commit();
        this.defaultDistance = defaultDistance;
    }
    
    /**
     * Ignored once setManualCity has set the manual flag. Nothing here clears that flag, so
     * automatic city updates stay off from then on.
     */
    public void setCityId(int cityId) {
        if (!isManualChangeCity) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("city_id", cityId);
            editor.commit();
            this.cityId = cityId;
        }
        
    }
    /**
     * Writes the id, the name and the manual flag in a single commit.
     */
    public void setManualCity( int cityId , String cityName ){
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("city_id", cityId);
        editor.putString("city_name", cityName);
        editor.putBoolean("is_manual_change_city", true);
        editor.commit();
        this.cityId = cityId;
        this.cityName = cityName;
        this.isManualChangeCity = true;
    }
    

    private String cityName;
    
    public String getCityName() {
        return cityName;
    }

    /**
     * 获得有深加工的城市名称
     */
    public String getSpecialCityName(){
        // Returns the city name only when cityId is in hotCityList, otherwise a fixed fallback
        // label. The list is empty until setHotCityList runs.
        if( hotCityList != null && hotCityList.contains(cityId)){
            return cityName;
        }else{
            return "全国";
        }
    }

    /**
     * Same rule as setCityId: ignored after a manual city choice.
     */
    public void setCityName(String cityName) {
        if (!isManualChangeCity) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("city_name", cityName);
            editor.commit();
            this.cityName = cityName;
        }
        
    }



    public void setLastUploadPlaceId(long placeId) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("last_upload_place_id", placeId);
        editor.commit();
        this.lastUploadPlaceId = placeId;
    }

    public long getLastUploadPlaceId() {
        return lastUploadPlaceId;
    }

    public void setLastUploadPlaceName(String placeName) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("last_upload_place_name", placeName);
        editor.commit();
        this.lastUploadPlaceName = placeName;
    }
    
    public void setShortCutCreated( boolean isShortCutCreated ) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("shortcut_create", isShortCutCreated);
        editor.commit();
        this.isShortCutCreated = isShortCutCreated;
    }

    public String getLastUploadPlaceName() {
        return lastUploadPlaceName;
    }
    
    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public void setLastVersionCode(int lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
    }

    public boolean isShareWeibo() {
        return isShareWeibo;
    }

    public int getLastMsgfeedCount() {
        return lastMsgfeedCount;
    }

    public void setLastMsgfeedCount(int lastMsgfeedCount) {
        this.lastMsgfeedCount = lastMsgfeedCount;
    }

    public int getClientVersionCode() {
        return clientVersionCode;
    }

    public void setClientVersionCode(int clientVersionCode) {
        this.clientVersionCode = clientVersionCode;
    }
    
    public int getLastUnreadCount() {
        return lastUnreadCount;
    }

    public void setLastUnreadCount(int lastUnreadCount) {
        this.lastUnreadCount = lastUnreadCount;
    }

    public int getBestUnreadCount() {
        return bestUnreadCount;
    }

    public void setBestUnreadCount(int bestUnreadCount) {
        this.bestUnreadCount = bestUnreadCount;
    }
    
    public boolean isManualChangeCity() {
        return isManualChangeCity;
    }

    public String getDefaultDistance() {
        return defaultDistance;
    }

    public boolean isShortCutCreated() {
        return isShortCutCreated;
    }
    /**
     * lastVersionCode is 0 until setLastVersionCode is called, so the result is false until then.
     * E.g. client 12 and last 13 gives true.
     */
    public boolean isHasNewVersion(){
        MSX.print("clientVersionCode", "##########clientVersionCode"+ clientVersionCode);
        MSX.print("lastVersionCode", "##########lastVersionCode"+ lastVersionCode);
        return clientVersionCode < lastVersionCode;
    }
    public boolean isRecivePush() {
        return recivePush;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * Parses a comma-separated list and skips entries that are not plain integers, e.g. "1,2,x"
     * adds 1 and 2, while " 2" with a space is skipped. Each call appends, so repeated calls can
     * add duplicates.
     */
    public void setHotCityList(String cityIds) {
        String[] cityList = cityIds.split(",");
        for( String id:cityList){
            try {
                hotCityList.add(Integer.parseInt(id));
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Memory only; any positive value overrides the saved latitude in getLat.
     */
    public void setPhotoLat(float photoLat) {
        this.photoLat = photoLat;
    }

    public float getPhotoLat() {
        return photoLat;
    }

    public float getPhotoLng() {
        return photoLng;
    }

    public void setPhotoLng(float photoLng) {
        this.photoLng = photoLng;
    }

}
