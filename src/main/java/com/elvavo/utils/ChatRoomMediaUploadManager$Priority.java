package com.elvavo.utils;

/**
 * The upload queue is strictly first in, first out and takes no priority.
 */
public enum ChatRoomMediaUploadManager$Priority {
    HIGH,
    NORMAL;
}
