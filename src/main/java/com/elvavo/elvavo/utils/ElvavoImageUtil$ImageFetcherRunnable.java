/*
 * Base class for pooled fetch tasks. A subclass fills in the ticket, uri, view and callback,
 * computes result on a worker thread, and hands itself to the main-thread handler. The handler
 * reads result, gathers callbacks through collectCallbacks, and calls release, which passes the
 * task to the executor for reset and reuse. After release, no field may be trusted, because reset
 * clears them and another request may reconfigure the instance.
 */
package com.elvavo.elvavo.utils;

import android.net.Uri;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class ElvavoImageUtil$ImageFetcherRunnable implements Runnable {

    final ElvavoImageUtil util;
    /**
     * setCancelFlag can replace this with a caller's flag, and loaders pass it to downloads, so
     * setting it true asks those downloads to stop.
     */
    protected volatile AtomicBoolean cancelFlag;
    protected ElvavoImageUtil$Ticket ticket;
    protected String jid;
    protected Uri uri;
    protected WeakReference<ImageView> imageViewRef;
    protected WeakReference<ElvavoImageUtil$ImageUtilCallback> callbackRef;
    protected boolean cacheable;
    private volatile boolean queued;
    protected Object result;

    ElvavoImageUtil$ImageFetcherRunnable(ElvavoImageUtil util) {
        this.util = util;
        cancelFlag = new AtomicBoolean(false);
        queued = false;
    }

    void release() {
        queued = true;
        util.executor.recycle(this);
    }

    void reset() {
        result = null;
        ticket = null;
        imageViewRef = null;
        callbackRef = null;
        queued = false;

        // A new flag is made instead of calling set(false), because the old object may be a
        // caller's flag or the one stored in downloadInfos. Clearing that object would undo their
        // cancellation.
        cancelFlag = new AtomicBoolean(false);
    }

    ElvavoImageUtil$Ticket getTicket() {
        return ticket;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public Object getResult() {
        return result;
    }

    WeakReference<ImageView> getImageView() {
        return imageViewRef;
    }

    /**
     * Gathers this task's own callback plus the callback that downloadInfos holds for the same
     * uri. A request that joined an ongoing download of that URL therefore also receives the
     * result. Weak references that have been cleared contribute nothing, so the array can be
     * empty.
     */
    ElvavoImageUtil$ImageUtilCallback[] collectCallbacks() {
        List<ElvavoImageUtil$ImageUtilCallback> l = new ArrayList<>();

        ElvavoImageUtil$ImageUtilCallback callback = null;
        if (callbackRef != null) {
            callback = callbackRef.get();
        }
        if (callback != null) {
            l.add(callback);
        }

        if (uri != null) {
            ElvavoImageUtil$ImageDownloadInfo downloadInfo =
                    ElvavoImageUtil.downloadInfos.get(uri.toString());

            if (downloadInfo != null && downloadInfo.callbackRef != null) {
                ElvavoImageUtil$ImageUtilCallback pending = downloadInfo.callbackRef.get();
                // Duplicates are detected by hashCode. If both references point to the same
                // callback it is added once, and two distinct callbacks with equal hash codes are
                // also treated as one.
                if (pending != null
                        && (callback == null || pending.hashCode() != callback
                                .hashCode())) {
                    l.add(pending);
                }
            }

        }

        return l.toArray(new ElvavoImageUtil$ImageUtilCallback[l.size()]);
    }

    /**
     * Only raises the flag. Downloads that were handed this flag see it, but the task is not
     * removed from the pool.
     */
    public void cancel() {
        cancelFlag.set(true);
    }
}
