package com.zalnomex.core.storage;

/**
 * The renditions of a GIF.
 */
public enum MediaType {
    POSTER,
    MP4,
    WEBM,
    WEBP,
    GIF
}
