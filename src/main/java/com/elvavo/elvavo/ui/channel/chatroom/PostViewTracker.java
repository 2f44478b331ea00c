package com.elvavo.elvavo.ui.channel.chatroom;

/**
 * Interface to track post views
 * */
public interface PostViewTracker {
    /**
     * Tracks a post view
     * @param postId   Post that has been viewed
     * */
    void trackPost(String postId);
}
