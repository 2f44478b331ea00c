package com.elvavo.utils;

/**
 * Each call names the room id and message id. onUploadStarted always reports 0 uploaded bytes.
 */
public interface ChatRoomMediaUploadManager$GlobalProgressListener {
    void onUploadStarted(String roomId, String messageId, long uploadedBytes, long totalBytes);
    void onUploadProgress(String roomId, String messageId, long uploadedBytes, long totalBytes);
    void onUploadSuccess(String roomId, String messageId, int code, String message);
    void onUploadFailure(String roomId, String messageId, int code);
    void onUploadQueued(String roomId, String messageId);
}
