/*
 * Caches bitmaps by id through soft references, so the garbage collector may free them under
 * memory pressure. When get finds a freed or recycled bitmap, it drops the entry and returns null,
 * so callers must then reload. Nothing else limits the size.
 */
package com.lorvenia.http;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * This class holds our memory cache.
 */
public class MemoryCache {
    private static final int HARD_CACHE_CAPACITY = 10;

    /**
     * The initial map capacity is HARD_CACHE_CAPACITY / 2, that is 5, and the map grows past it.
     */
    private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>(
            HARD_CACHE_CAPACITY / 2);

    /**
     * Retrieves a bitmap from the cache.
     *
     * @param id The id,url to retrieve
     * @return The cached bitmap
     */
    public Bitmap get(String id) {
        Bitmap bitmap = null;
        if (!cache.containsKey(id)) {
            return null;
        }
        SoftReference<Bitmap> ref = cache.get(id);
        bitmap = ref.get();
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        } else {
            // 删除对应的key
            cache.remove(id);
            return null;
        }
    }

    /**
     * Stores a bitmap in the cache.
     *
     * @param id     The id,url for which to store
     * @param bitmap The bitmap to store
     */
    public void put(String id, Bitmap bitmap) {
        // A second put with the same id replaces the earlier reference.
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    /**
     * 清除内存数据
     */
    public void clear() {
        cache.clear();
    }

}
