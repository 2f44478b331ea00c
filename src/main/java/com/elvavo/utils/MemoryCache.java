/*
 * Size-bounded LRU store of values by string key, in which each entry counts as one unit.
 */
package com.elvavo.utils;

import android.util.LruCache;

public class MemoryCache<T> {

	private LruCache<String, T> cache;

	public MemoryCache(int maxSize) {
		// Every entry counts as one unit of the maximum size.
		cache = new LruCache<String, T>(maxSize) {
		    @Override
		    protected int sizeOf(String key, T value) {
		        return entrySize(key, value);
		    }
		    
		    protected int entrySize(String key, T value) {
		    	return 1;
		    }
		};
	}

	/**
	 * Keeps the first value stored for a key: a key that is present is not overwritten, though the
	 * lookup marks it as recently used.
	 */
	public void put(String key, T value) {
		if (get(key) == null) {
			cache.put(key, value);
		}
	}

	public T get(String key) {
		return cache.get(key);
	}
}
