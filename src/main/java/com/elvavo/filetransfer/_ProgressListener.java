/*
 * Upload progress callbacks reporting the UploadItem on start, completion and error, with progress
 * counts between.
 */
package com.elvavo.filetransfer;

import java.util.Map;

public interface _ProgressListener {
    void onStart(UploadItem uploadItem, long length);

    void onProgress(long progress);

    void onComplete(int code, String message, UploadItem targetItem, Map<String, String> fileUrlPath);

    void onError(int code, UploadItem targetItem);
}
