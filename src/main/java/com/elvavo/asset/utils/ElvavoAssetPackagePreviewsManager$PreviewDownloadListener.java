package com.elvavo.asset.utils;

import com.elvavo.asset.IGetItemPreviewsListener;
import com.elvavo.filetransfer.ProgressListener;

import java.io.File;
import java.util.Map;

/**
 * Download callback for preview.zip. On completion the archive is extracted into dir and parsed,
 * and the result goes to listener.
 */
class ElvavoAssetPackagePreviewsManager$PreviewDownloadListener implements ProgressListener {
    final ElvavoAssetPackagePreviewsManager manager;
    final File dir;
    final IGetItemPreviewsListener listener;

    ElvavoAssetPackagePreviewsManager$PreviewDownloadListener(ElvavoAssetPackagePreviewsManager manager, File dir, IGetItemPreviewsListener listener) {
        this.manager = manager;
        this.dir = dir;
        this.listener = listener;
    }

    @Override
    public void onComplete(int httpStatus, String contentType, String downloadPath, Map<String, String> metaData) {
        File file;
        file = new File(downloadPath);
        manager.parser.extractAndParse(file, dir, listener);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Only the HTTP error code is passed on; errorMsg is dropped. listener may be null.
        String message = "HTTP failed: " + errorCode;
        if (listener != null) {
            listener.onError(message);
        }
    }

    @Override
    public void onProgress(long currentSize) {
        //Do nothing here
    }

    @Override
    public void onStart(String itemName, long fileSize) {
        //Do nothing here
    }
}
