package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.UnreadMessageInfo;

/**
 * Reports unread info loading, its new value, and single messages marked read.
 */
public interface IUnreadMessagesInfoListener {

    void onUnreadInfoLoading();

    void onUnreadInfoChanged(UnreadMessageInfo unreadMessageInfo);

    void onUnreadMessageRead(String messageId);
}
