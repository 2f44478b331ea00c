package com.zalnomex.core;

/**
 * One feed: its type and the name within that type (the search text, tag, user or item id).
 * toString gives the feed's unique name, under which its pages are cached.
 */
public class FeedIdentifier {
    private final FeedType type;
    private final String name;

    public FeedIdentifier(FeedType type, String name) {
        this.type = type;
        this.name = name == null ? "" : name;
    }

    public static FeedIdentifier trending() {
        return new FeedIdentifier(Type.trending, "");
    }

    public static FeedIdentifier fromSearch(String searchText) {
        return new FeedIdentifier(Type.search, searchText.trim());
    }

    public FeedType getType() {
        return type;
    }

    public String toName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FeedIdentifier)) {
            return false;
        }
        FeedIdentifier identifier = (FeedIdentifier) other;
        return type == identifier.type && name.equals(identifier.name);
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + name.hashCode();
    }

    @Override
    public String toString() {
        return type.getName() + ":" + name;
    }

    /**
     * The feeds the GIF service offers.
     */
    public enum Type implements FeedType {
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
}
