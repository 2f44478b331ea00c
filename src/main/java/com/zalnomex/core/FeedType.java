package com.zalnomex.core;

/**
 * The kind of a feed, which decides how its pages are requested. Types are compared by identity.
 */
public interface FeedType {
    String getName();
}
