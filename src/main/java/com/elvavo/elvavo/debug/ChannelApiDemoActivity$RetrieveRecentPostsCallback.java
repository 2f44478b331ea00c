/*
 * Receives the result of a recent-posts request and moves the reporting onto the main thread
 * through ElvavoServiceExecutor.postToMainThread. On success it counts the entries in the task's
 * posts-by-id map and posts a SuccessRunnable with that count; on failure it posts a
 * FailureRunnable.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.chat.ccc.PostRequestAsyncTask;
import com.elvavo.chat.ccc.PostRequestCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

class ChannelApiDemoActivity$RetrieveRecentPostsCallback implements PostRequestCallback {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$RetrieveRecentPostsCallback(ChannelApiDemoActivity channelApiDemoActivity) {
        this.activity = channelApiDemoActivity;
    }

    @Override
    public void onSuccess(PostRequestAsyncTask task) {
        int newInsertCount = task.getPostsById().size();
        ElvavoServiceExecutor.postToMainThread(new ChannelApiDemoActivity$RetrieveRecentPostsCallback$SuccessRunnable(this, newInsertCount));
    }

    @Override
    public void onFailure(PostRequestAsyncTask task, ElvavoError error) {
        // The failure runnable receives only this callback, so its log line is fixed at result
        // false with a count of zero.
        ElvavoServiceExecutor.postToMainThread(new ChannelApiDemoActivity$RetrieveRecentPostsCallback$FailureRunnable(this));
    }
}
