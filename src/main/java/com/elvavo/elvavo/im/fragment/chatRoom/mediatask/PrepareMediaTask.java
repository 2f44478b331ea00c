/*
 * Runs one media-preparation job for a file on ElvavoServiceExecutor and reports the outcome on
 * the main thread. start() submits prepare() to the executor. Each subclass's prepare() does the
 * work and ends by calling deliverResult or notifyFailure, and both post the listener callback to
 * the main thread. The file and listener are fixed at construction and read by subclasses.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.mediatask;

import android.util.Pair;

import com.elvavo.Log;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;

/**
 * Base for media preparation off the main thread. prepare() runs on ElvavoServiceExecutor, and
 * results and failures reach the listener only through postToMainThread.
 */
public abstract class PrepareMediaTask<T> {

    static final String logTag = PrepareRoomCameraImageTask.class.getSimpleName();
    final File                         file;
    final PrepareMediaTask.EventListener<T> listener;

    PrepareMediaTask(File file, EventListener<T> listener) {
        this.file = file;
        this.listener = listener;
    }


    public final void start() {
        Log.debug(logTag, "task started for file: " + file.getPath());
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                prepare();
            }
        });
    }

    /**
     * Runs on the executor, not the main thread. Each shown implementation ends every path with
     * one call to deliverResult or notifyFailure, so the listener hears once per start().
     */
    abstract void prepare();

    /**
     * The posted Runnable captures the pair, so it should not be changed after this call. first is
     * the file, which some subclasses leave null, and second is the payload.
     */
    void deliverResult(final Pair<File, T> pair) {
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(pair);
            }
        });
    }

    void notifyFailure() {
        ElvavoServiceExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
            }
        });
    }

    public interface EventListener<T> {
        void onSuccess(Pair<File, T> result);

        void onFailure();
    }
}
