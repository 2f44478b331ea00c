package com.zalnomex.disklrucache;

/**
 * A write in progress to one entry of the disk cache.
 */
public class DiskLruCache$Editor {
    private final String key;

    public DiskLruCache$Editor(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
