package com.zalnomex.core.downloading;

/**
 * A search found nothing.
 */
public class FeedManager$NoSearchResultException extends RuntimeException {
    public FeedManager$NoSearchResultException() {
        super("No search results");
    }
}
