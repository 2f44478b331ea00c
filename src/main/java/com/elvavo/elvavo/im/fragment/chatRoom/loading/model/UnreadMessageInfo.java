package com.elvavo.elvavo.im.fragment.chatRoom.loading.model;

/**
 * The unread part of a room as the database gives it: how many incoming messages are unread, and
 * the date and row id of the oldest of them (the point the first page loads from).
 */
public class UnreadMessageInfo {

    public final int unreadCount;
    public final long date;
    public final long id;

    public UnreadMessageInfo(int unreadCount, long date, long id) {
        this.unreadCount = unreadCount;
        this.date = date;
        this.id = id;
    }
}
