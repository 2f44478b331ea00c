/*
 * Holds a context, an intent and a callback. On run() it starts a new HandleSelectMediaFileTask
 * with them, so the work starts wherever the runnable is posted.
 */
package com.elvavo.elvavo.debug;

import android.content.Context;
import android.content.Intent;

/*default*/ final class ChannelApiDemoActivity$StartMediaFileTaskRunnable implements Runnable {
    final /*default*/ Context context;
    final /*default*/ Intent intent;
    final /*default*/ ChannelApiDemoActivity$HandleSelectMediaFileCallback callback;

    /*default*/ ChannelApiDemoActivity$StartMediaFileTaskRunnable(Context context, Intent intent,
            ChannelApiDemoActivity$HandleSelectMediaFileCallback callback) {
        this.context = context;
        this.intent = intent;
        this.callback = callback;
    }

    /**
     * Builds and executes a new task on each call, reporting to the stored callback.
     */
    @Override
    public void run() {
        (new ChannelApiDemoActivity$HandleSelectMediaFileTask(this.context, this.intent, this.callback)).execute();
    }
}
