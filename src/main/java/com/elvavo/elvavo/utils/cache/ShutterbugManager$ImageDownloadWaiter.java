package com.elvavo.elvavo.utils.cache;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Same as ShutterbugManager$FileDownloadWaiter, for the image path. As a file listener it gets the file callback;
 * the waiting caller checks the bitmap.
 */
class ShutterbugManager$ImageDownloadWaiter implements ShutterbugManager$ShutterbugManagerFileListener
{
    ShutterbugManager$ImageDownloadWaiter( ShutterbugManager manager, final long id,  AtomicBoolean success, AtomicBoolean complete) {
        this.manager = manager;
        this.threadId = id;
        this.success = success;
        this.done = complete;
    }

    final ShutterbugManager manager;
    final long threadId;
    final AtomicBoolean success;
    final AtomicBoolean done;

    @Override public void onFileFailed( ShutterbugManager shutterbug,  String url) {
        success.set(false); done.set(true);
    }

    @Override public void onFileDownloaded( ShutterbugManager shutterbug,  File file,  String url) {
        // success is written before done, so the poller reads a settled value.
        success.set(true); done.set(true);
    }

    @Override public void onFileProgress( ShutterbugManager shutterbug,  String url, int max, int position) {

    }
}
