/*
 * Runs on the main thread after a failed recent-posts request. It writes a fixed result line with
 * an insert count of zero to the console if one is present, then re-enables submitting.
 */
package com.elvavo.elvavo.debug;

class ChannelApiDemoActivity$RetrieveRecentPostsCallback$FailureRunnable implements Runnable {
    final ChannelApiDemoActivity$RetrieveRecentPostsCallback callback;

    ChannelApiDemoActivity$RetrieveRecentPostsCallback$FailureRunnable(ChannelApiDemoActivity$RetrieveRecentPostsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.activity.consoleLog != null) {
            this.callback.activity.consoleLog.appendLine("complete, result:false newInsertCount:0");
        }
        this.callback.activity.setSubmitEnabled(true);
    }
}
