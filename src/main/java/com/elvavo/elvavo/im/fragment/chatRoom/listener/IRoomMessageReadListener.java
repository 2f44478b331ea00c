package com.elvavo.elvavo.im.fragment.chatRoom.listener;

public interface IRoomMessageReadListener {
    /**
     * The message at this adapter position, with this date, was shown.
     */
    void onMessageRead(int position, String messageId, Long date);
}
