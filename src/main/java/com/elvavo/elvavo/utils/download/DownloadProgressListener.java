package com.elvavo.elvavo.utils.download;

import android.net.Uri;

/**
 * Receives download events from MediaFileDownloadManager, which posts each event on the main
 * thread.
 */
public interface DownloadProgressListener {
    void onProgressChanged(DownloadProgressMap map);
    void onDownloadComplete(Uri localUri, String localPath, long totalBytes);
    void onDownloadFailed(String localPath);
}
