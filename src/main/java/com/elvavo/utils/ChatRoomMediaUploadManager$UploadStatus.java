package com.elvavo.utils;

/**
 * InQueue lasts until onStart. Success and Failure are final, and either one makes isActive
 * false.
 */
public enum ChatRoomMediaUploadManager$UploadStatus {
    InQueue,
    InProgress,
    Success,
    Failure;
}
