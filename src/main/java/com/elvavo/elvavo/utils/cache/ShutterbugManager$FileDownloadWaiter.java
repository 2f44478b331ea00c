package com.elvavo.elvavo.utils.cache;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Observer for an async file caller joining an existing download. It only records the outcome in
 * flags the waiting caller polls, and ignores progress.
 */
class ShutterbugManager$FileDownloadWaiter implements ShutterbugManager$ShutterbugManagerFileListener
{
    ShutterbugManager$FileDownloadWaiter( ShutterbugManager manager, final long id,  AtomicBoolean success, AtomicBoolean complete) {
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
        // success is written before done, so a poller that sees done also sees the final success
        // value.
        success.set(true); done.set(true);
    }

    @Override public void onFileProgress( ShutterbugManager shutterbug,  String url, int max, int position) {

    }
}
