/*
 * Receives changes to a chat room's header: title, subtitle, block state, theme, and a general
 * signal to reload room info.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.listener;

public interface IRoomChangeListener {
    void onRoomInfoChanged();
    void onTitleChanged(String title);
    void onBlockStateChanged(boolean isBlocked);
    void onSubtitleChanged(String subtitle);
    void onThemeChanged(String theme);
}
