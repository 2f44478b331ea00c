package com.zalnomex.core.storage;

/**
 * Another write to the same cache entry is still going on.
 */
public class DefaultDiskCache$OtherEditInProgressException extends Exception {
    public DefaultDiskCache$OtherEditInProgressException(String key) {
        super(key);
    }
}
