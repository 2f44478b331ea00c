/*
 * A single process-wide downloader for asset archives built on ElvavoDownloader. Callers queue a
 * task together with a wrapping listener, and the base class later calls the protected download
 * hook to fetch the archive into the task's zip file. The zip goes to parent/assetId.zip and is
 * extracted to parent/assetId. Finding a running download uses the same type-plus-id string that
 * the task reports as its id.
 */
package com.elvavo.asset.utils;

import com.elvavo.filetransfer.FileDownload;
import com.elvavo.filetransfer.ElvavoDownloader;
import com.elvavo.filetransfer.ProgressListener;

import java.io.File;

class AssetDownloader extends ElvavoDownloader<AssetDownloadTask> {

    /// region - Public Methods

    public static synchronized AssetDownloader getInstance() {
        // Synchronized so that concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new AssetDownloader();
        }

        return instance;
    }

    public void download(String type, String assetId, ProgressListener listener, File parent) {
        File file = new File(parent, assetId + ".zip");
        AssetDownloadTask task = new AssetDownloadTask(type, assetId, file);
        enqueue(task, new AssetDownloadListener(task, listener, new File(parent, assetId)));
    }

    @Override
    protected void download(ElvavoDownloader.ElvavoDownloaderListener<AssetDownloadTask> listener) {
        AssetDownloadTask task = listener.getTask();

        String type = task.type.toLowerCase();
        String assetId = task.assetId;
        String file = task.file.getAbsolutePath();

        // For type "Img" and id "7" this requests /resources/img/7.
        FileDownload.downloadAsync("/resources/" + type + "/" + assetId, file, listener);
    }

    public ProgressListener getTaskListener(String type, String assetId) {
        // Returns the caller's original listener, not the wrapper, or null when nothing is
        // registered under that key.
        AssetDownloadListener listener = (AssetDownloadListener)getListener(type + assetId);

        return listener == null ? null : listener.listener;
    }
    /// endregion

    /// region - Private Fields

    private static AssetDownloader instance;

    /// endregion

    /// region - Private Methods

    private AssetDownloader() {
        super(4, 0);
    }

    /// endregion
}
