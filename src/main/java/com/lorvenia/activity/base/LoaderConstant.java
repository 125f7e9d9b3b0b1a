/*
 * Holds, for the whole process, two image loaders: a fetcher with memory and disk cache that loads
 * images at a requested size, and a downloader for static resources and text-view drawables.
 * Callers get the shared object from getInstance and route all loads through it. They also forward
 * activity lifecycle calls (onResume, onPause, onDestory), so the fetcher's pending work is
 * stopped or resumed and its cache is flushed or closed in step with the screen.
 */
package com.lorvenia.activity.base;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.cache.ImageCache;
import com.lorvenia.cache.MSXImageFetcher;
import com.lorvenia.enums.IMAGECACHE;
import com.lorvenia.enums.TEXT_DRAW_DIRECT;
import com.lorvenia.http.ImageDownloader;

public class LoaderConstant {

    
    private MSXImageFetcher commonLoader;
    
    
    private ImageDownloader staticResLoader;
    
    private static LoaderConstant instance = null;
    
    /**
     * The fetcher's memory cache is configured with 0.25 through setMemCacheSizePercent, and its
     * disk cache is asked to open at creation rather than on first use.
     */
    private LoaderConstant(Context context){
        
        commonLoader = new MSXImageFetcher(context);
        ImageCache.ImageCacheParams commonCacheParams = new ImageCache.ImageCacheParams( context, IMAGECACHE.COMMON.image_dir ); 
        commonCacheParams.setMemCacheSizePercent(context, 0.25f);
        commonCacheParams.initDiskCacheOnCreate = true;
        commonLoader.addImageCache(commonCacheParams);
        staticResLoader = new ImageDownloader( ImageDownloader.Mode.CORRECT ,  IMAGECACHE.PLACE_CATEGORY, context );
        
    }
    
    /**
     * Builds the single instance on the first call only, so only that first context is used to
     * construct the loaders; the context passed on any later call is ignored.
     */
    public static synchronized  LoaderConstant getInstance(Context context){
        
        if (instance == null)
            instance = new LoaderConstant(context);
        return instance;
        
    }

    public void load( String url , ImageView view ,int width,int hight){
        commonLoader.loadImage( url, view,width,hight );
    }
    /**
     * Square request: photoSize is passed as both width and height, e.g. 120 asks for 120x120.
     */
    public void load( String url , ImageView view ,int photoSize){
        commonLoader.loadImage( url, view,photoSize,photoSize );
    }
    
    public void loadStaticResource( String url , ImageView view ){
        staticResLoader.download( url, view );
    }
    public void loadTextDraw( String url , TextView textView ,TEXT_DRAW_DIRECT TDD ){
        staticResLoader.downloadTextDraw( url, textView ,TDD);
    }
    

    
    
    public void setPauseWork( boolean pause ){
        commonLoader.setPauseWork( pause );
    }

    
    public void onResume(){
        commonLoader.setExitTasksEarly(false);
    }
    
    /**
     * Early exit is switched on here and only switched off again by onResume, so every pause needs
     * a matching resume for loads to run normally.
     */
    public void onPause(){
        commonLoader.setExitTasksEarly(true);
        commonLoader.flushCache();
    }
    
    public void onDestory(){
        staticResLoader.clearCache();
        commonLoader.closeCache();
    }
    
    /**
     * Empties the fetcher's memory cache and the downloader's cache, then asks the VM for a
     * garbage collection.
     */
    public void clearCache(){
        commonLoader.clearMemoryCache();
        staticResLoader.clearCache();
        System.gc();
    }
    
    public void removeFileCache(){
        commonLoader.clearCacheOnMainThread();
    }
    
    
}
