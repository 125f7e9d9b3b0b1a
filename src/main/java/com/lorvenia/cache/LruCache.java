package com.lorvenia.cache;

/**
 * The platform's LruCache under the name the app imports.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}
}
