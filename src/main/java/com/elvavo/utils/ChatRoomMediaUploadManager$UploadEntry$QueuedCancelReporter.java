package com.elvavo.utils;

/**
 * Reports an entry cancelled while queued as failed, with code -1, on the executor.
 */
class ChatRoomMediaUploadManager$UploadEntry$QueuedCancelReporter
        implements Runnable
{
    final ChatRoomMediaUploadManager$UploadEntry entry;

    ChatRoomMediaUploadManager$UploadEntry$QueuedCancelReporter(ChatRoomMediaUploadManager$UploadEntry entry)
    {
        this.entry = entry;
    }

    @Override
    public void run()
    {
        this.entry.onError(-1, this.entry.uploadItem);
    }
}
