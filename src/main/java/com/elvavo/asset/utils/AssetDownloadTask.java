/*
 * Holds the type, asset id and target zip file of one queued asset download; the task id joins
 * type and asset id, e.g. "img" and "7" give "img7".
 */
package com.elvavo.asset.utils;

import com.elvavo.filetransfer.IElvavoDownloaderTask;

import java.io.File;

class AssetDownloadTask implements IElvavoDownloaderTask {
    protected final String type;
    protected final String assetId;
    protected final File file;

    public AssetDownloadTask(String type, String assetId, File file) {
        this.type = type;
        this.assetId = assetId;
        this.file = file;
    }

    @Override
    public String getTaskId() {
        return type + assetId;
    }
}
