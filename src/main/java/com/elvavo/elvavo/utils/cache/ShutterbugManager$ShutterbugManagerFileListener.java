package com.elvavo.elvavo.utils.cache;

import java.io.File;

/**
 * Required implementation to be notified after file is downloaded.
 */
public interface ShutterbugManager$ShutterbugManagerFileListener {
    /**
     * file may be null, because a download that completes without a temp file is still reported
     * here.
     */
    void onFileDownloaded(ShutterbugManager shutterbug, File file, String url);

    void onFileFailed(ShutterbugManager shutterbug, String url);

    void onFileProgress(ShutterbugManager shutterbug, String url, int max, int position);
}
