/*
 * Defers the start of an image-file task. It holds the context, the picked intent, the size limit,
 * the quality and the callback. Each run() builds a new HandleSelectImageFileTask from these
 * values and executes it, so the task's progress and result reach the callback.
 */
package com.elvavo.elvavo.debug;

import android.content.Context;
import android.content.Intent;

/*default*/ final class ChannelApiDemoActivity$StartImageFileTaskRunnable implements Runnable {
    final /*default*/ int quality;
    final /*default*/ Intent intent;
    final /*default*/ Context context;
    final /*default*/ int maxSize;
    final /*default*/ ChannelApiDemoActivity$HandleSelectMediaFileCallback callback;

    /*default*/ ChannelApiDemoActivity$StartImageFileTaskRunnable(Context context,
            Intent intent,
            int maxSize,
            int quality,
            ChannelApiDemoActivity$HandleSelectMediaFileCallback callback) {
        this.context = context;
        this.intent = intent;
        this.maxSize = maxSize;
        this.quality = quality;
        this.callback = callback;
    }

    /**
     * A fresh task is created on every run, because the same task instance is never executed twice
     * here.
     */
    @Override
    public void run() {
        (new ChannelApiDemoActivity$HandleSelectImageFileTask(this.context, this.intent,
                this.maxSize, this.quality, this.callback)
        ).execute();
    }
}
