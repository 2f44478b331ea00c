package com.elvavo.elvavo.camera;

import java.util.concurrent.Future;

/**
 * Lets a caller track and cancel a compressVideo transcode.
 */
public interface VideoCameraHelper$FutureListener {
    void setFuture(Future<Boolean> future);

    /**
     * Checked once, before the transcode is queued.
     */
    boolean isCanceled();
}
