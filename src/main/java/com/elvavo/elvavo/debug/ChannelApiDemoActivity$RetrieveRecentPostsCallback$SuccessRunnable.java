/*
 * Runs on the main thread after a successful recent-posts request. It logs the insert count
 * captured by RetrieveRecentPostsCallback when a console exists, then re-enables submitting.
 */
package com.elvavo.elvavo.debug;

class ChannelApiDemoActivity$RetrieveRecentPostsCallback$SuccessRunnable implements Runnable {
    final ChannelApiDemoActivity$RetrieveRecentPostsCallback callback;
    /**
     * Held as a plain int that is computed before this runnable is posted.
     */
    final int newInsertCount;

    ChannelApiDemoActivity$RetrieveRecentPostsCallback$SuccessRunnable(ChannelApiDemoActivity$RetrieveRecentPostsCallback callback, int newInsertCount) {
        this.callback = callback;
        this.newInsertCount = newInsertCount;
    }

    @Override
    public void run() {
        if (this.callback.activity.consoleLog != null) {
            this.callback.activity.consoleLog.appendLine("complete, result:true newInsertCount:" + this.newInsertCount);
        }
        this.callback.activity.setSubmitEnabled(true);
    }
}
