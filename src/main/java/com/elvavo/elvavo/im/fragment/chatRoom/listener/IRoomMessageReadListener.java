package com.elvavo.elvavo.im.fragment.chatRoom.listener;

public interface IRoomMessageReadListener {
    /**
     * roomId is a boxed Long, so it can be null.
     */
    void onMessageRead(int readCount, String messageId, Long roomId);
}
