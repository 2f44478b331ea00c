package com.elvavo.utils;

/**
 * Reports an entry cancelled while queued as failed, with code -1, on the executor.
 */
class ChatRoomMediaUploadManager$UploadEntry$1
        implements Runnable
{
    final ChatRoomMediaUploadManager$UploadEntry entry;

    ChatRoomMediaUploadManager$UploadEntry$1(ChatRoomMediaUploadManager$UploadEntry entry)
    {
        this.entry = entry;
    }

    @Override
    public void run()
    {
        this.entry.onError(-1, this.entry.uploadItem);
    }
}
