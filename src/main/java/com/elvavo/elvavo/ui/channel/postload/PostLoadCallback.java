package com.elvavo.elvavo.ui.channel.postload;

/**
 * Callback notified about the loading of posts.
 */
public interface PostLoadCallback {

    /**
     * Notify that posts will be loaded.
     * @param type Type of loading
     */
    void notifyLoading(LoadingType type);

    /**
     * Callback for updating for an added/updated post.
     *
     * @param postKeyValue The key value of the post
     * @param postData Post data
     */
    void onPostLoaded(final String postKeyValue, final PostData postData);

    /**
     * Callback once the loading is finished
     */
    void onLoadFinished(boolean forward, LoadingType type);

    /**
     * Which load produced a notification, passed to notifyLoading and onLoadFinished so callbacks
     * can tell local and remote page loads from update and push deliveries.
     */
    enum LoadingType {
        REMOTE_PAGE_BACKWARD,
        REMOTE_PAGE_FORWARD,
        LOCAL_PAGE_BACKWARD,
        LOCAL_PAGE_FORWARD,
        LOCAL_PAGE_RECENT,
        REMOTE_PAGE_RECENT,
        MEDIA_UPDATE,
        METADATA_UPDATE,
        PUSH
    }
}
