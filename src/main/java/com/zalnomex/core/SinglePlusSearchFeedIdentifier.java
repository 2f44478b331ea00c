/*
 * Names a search feed by its tag and one leading gfyId. The tag is kept as the base identifier's
 * name, so getSearchTag reads it back through toName.
 */
package com.zalnomex.core;

/**
 * A search feed whose first page starts with one given item. Its name is the search tag.
 */
public class SinglePlusSearchFeedIdentifier extends FeedIdentifier {
    public static final FeedType SINGLE_PLUS_SEARCH_FEED_TYPE = new FeedType() {
        @Override
        public String getName() {
            return "single_plus_search";
        }
    };

    private final String gfyId;

    public SinglePlusSearchFeedIdentifier(String gfyId, String searchTag) {
        super(SINGLE_PLUS_SEARCH_FEED_TYPE, searchTag);
        this.gfyId = gfyId;
    }

    public String getGfyId() {
        return gfyId;
    }

    public String getSearchTag() {
        return toName();
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && gfyId.equals(((SinglePlusSearchFeedIdentifier) other).gfyId);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + gfyId.hashCode();
    }

    /**
     * FeedManager keys the feed cache by this string, so the "+gfyId" suffix keeps two feeds with
     * one tag but different leading items in separate rows.
     */
    @Override
    public String toString() {
        return super.toString() + "+" + gfyId;
    }
}
