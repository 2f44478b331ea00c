package com.zalnomex.core;

/**
 * The feeds the GIF service offers.
 */
public enum FeedIdentifier$Type implements FeedType {
    trending,
    search,
    tag,
    reactions,
    single,
    user,
    me;

    @Override
    public String getName() {
        return name();
    }
}
