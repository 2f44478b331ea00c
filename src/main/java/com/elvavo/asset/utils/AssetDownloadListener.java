/*
 * Wraps a caller's ProgressListener for one asset download: start, progress and error events pass
 * straight through. Completion does extra work first: it unzips the downloaded archive into the
 * extract directory and checks that this directory is a readable, non-empty folder. It then
 * records the directory on the asset's database row, saves, and only then reports completion.
 * Failures in unzipping or validation are reported as InvalidDownloadContent, carrying the
 * download path.
 */
package com.elvavo.asset.utils;

import com.elvavo.database.DBStoreItemAsset;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$StoreAssetManagement;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.store.ElvavoStoreDownloadError;
import com.elvavo.utils.ElvavoFileUtil;

import java.io.File;
import java.util.Map;

class AssetDownloadListener implements ProgressListener {
    /**
     * Package-visible so AssetDownloader.getTaskListener can return the caller's own listener
     * rather than this wrapper; it may be null, so every forward is guarded.
     */
    final ProgressListener listener;

    public AssetDownloadListener(AssetDownloadTask task, ProgressListener listener, File file) {
        this.task = task;
        this.listener = listener;
        this.extractDir = file;
    }

    @Override
    public void onStart(String itemName, long fileSize) {
        if (listener != null) {
            listener.onStart(itemName, fileSize);
        }
    }

    @Override
    public void onProgress(long currentSize) {
        if (listener != null) {
            listener.onProgress(currentSize);
        }
    }

    @Override
    public void onComplete(int httpStatus, String contentType, String downloadPath, Map<String, String> metaData) {
        File contentFile = new File(downloadPath);
        // A missing archive and a failed unzip are treated alike: the caller gets one error code
        // and no database work happens.
        if (!contentFile.isFile() || !ElvavoFileUtil.unzip(contentFile, extractDir, 5)) {
            if (listener != null) {
                listener.onError(ElvavoStoreDownloadError.InvalidDownloadContent.getCode(), downloadPath);
            }
            return;
        }

        // The extracted folder must be readable and not empty
        if (!this.extractDir.isDirectory() || !this.extractDir.canRead() || this.extractDir.listFiles().length <= 0) {
            if (listener != null) {
                listener.onError(ElvavoStoreDownloadError.InvalidDownloadContent.getCode(), downloadPath);
            }

            return;
        }

        ManagedObjectContext moc = new ManagedObjectContext();

        // Looks up the row by the task's type and asset id, the same pair that forms the task id.
        DBStoreItemAsset dbAsset = ManagedObjectFactory$StoreAssetManagement
                .findStoreItemAsset(task.type, task.assetId, moc, true);

        dbAsset.setFile(extractDir);
        moc.save();

        if (listener != null) {
            // Reports the extracted folder's absolute path instead of the zip path the downloader
            // produced.
            listener.onComplete(httpStatus, contentType, extractDir.getAbsolutePath(), metaData);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onError(errorCode, errorMsg);
        }
    }

    private final AssetDownloadTask task;

    private final File extractDir;
}
