/*
 * Shares TinyFood objects across the process in an LruCache built with size 5, stored and read
 * back by tweet id.
 */
package com.lorvenia.activity.base;

import com.lorvenia.cache.LruCache;
import com.lorvenia.pojo.TinyFood;

public class ObjectCacheConstant {

    private LruCache<String, TinyFood> foodCache;

    private static ObjectCacheConstant instance = null;

    private ObjectCacheConstant() {
        foodCache = new LruCache<String, TinyFood>(5);
    }

    public static synchronized ObjectCacheConstant getInstance() {

        if (instance == null)
            instance = new ObjectCacheConstant();
        return instance;

    }
    
    public void putFoodCacheByTweetId(TinyFood food, long tweetId) {
        // The key is the id followed by "_t", e.g. 42 becomes "42_t"; loadPicByTweetId builds the
        // same key to find it.
        foodCache.put((tweetId + "_t"), food);
    }

    public TinyFood loadPicByTweetId(long tweetId) {
        return foodCache.get(tweetId + "_t");
    }

    public void destory() {
        foodCache.evictAll();
    }

}
