package com.zalnomex.core;

/**
 * The items the user picked lately. They are kept on the device and never asked of the service.
 */
public class RecentFeedIdentifier extends FeedIdentifier {
    public static final FeedType RECENT_FEED_TYPE = new FeedType() {
        @Override
        public String getName() {
            return "recent";
        }
    };

    public RecentFeedIdentifier() {
        super(RECENT_FEED_TYPE, "");
    }
}
