package com.zalnomex.core.storage;

/**
 * The disk cache cannot be used (its folder is gone or unreadable).
 */
public class DefaultDiskCache$NotValidCacheException extends Exception {
    public DefaultDiskCache$NotValidCacheException(String message) {
        super(message);
    }
}
