package com.elvavo.chat;

import com.elvavo.database.DBChannelPost;
import com.elvavo.type.ElvavoError;

/**
 * Reports a failed edit by the post's local id. The post, the error and the callback's
 * listener must all be non-null.
 */
final class ElvavoCCC$EditPostErrorRunnable implements Runnable {
    final ElvavoCCC$HandleEditMessageResponseCallBack callback;
    final DBChannelPost post;
    final ElvavoError error;

    ElvavoCCC$EditPostErrorRunnable(ElvavoCCC$HandleEditMessageResponseCallBack callback, DBChannelPost post, ElvavoError error) {
        this.callback = callback;
        this.post = post;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.listener.onPublishError(this.post.getLocalId(), this.error, this.error.getDescription());
    }
}
