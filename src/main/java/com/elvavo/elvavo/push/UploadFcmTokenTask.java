/*
 * Holds an application context and queues FcmTokenJobService, which decides whether a token upload
 * is actually needed.
 */
package com.elvavo.elvavo.push;

import android.content.Context;

public class UploadFcmTokenTask {

    private Context context;

    public UploadFcmTokenTask(Context applicationContext) {
        this.context = applicationContext;
    }

    public void scheduleTokenUpload() {
        FcmTokenJobService.enqueue(context);
    }
}
