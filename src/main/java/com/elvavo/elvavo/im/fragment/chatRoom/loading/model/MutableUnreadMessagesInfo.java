package com.elvavo.elvavo.im.fragment.chatRoom.loading.model;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a running total and a set of unread message ids. Every mutation publishes total minus set
 * size.
 */
public class MutableUnreadMessagesInfo {

    /**
     * A set, so adding an id twice counts it once.
     */
    private final Set<String> unreadMessageIds = new HashSet<>();
    private final BehaviorSubject<Integer> unreadCountSubject = BehaviorSubject.create();
    private int totalMessages;
    private long lastSeenTime;

    public void setTotalMessages(int totalMessages) {
        this.totalMessages = totalMessages;
        publishCount();
    }

    public void addUnreadIds(Set<String> unreadMessageIds, long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
        this.unreadMessageIds.addAll(unreadMessageIds);
        publishCount();
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public void incrementTotal() {
        totalMessages++;
        publishCount();
    }

    public void markMessageRead(String messageId) {
        // Removing an id that is in the set leaves the published value unchanged. For example,
        // total 10 with 3 ids gives 7, and after marking one read it is 9 - 2 = 7.
        totalMessages--;
        unreadMessageIds.remove(messageId);
        publishCount();
    }

    private void publishCount() {
        unreadCountSubject.onNext(totalMessages - unreadMessageIds.size());
    }

    /**
     * Publishes first, so a new subscriber to the behavior subject immediately receives the
     * current value.
     */
    public Observable<Integer> observeUnreadCount() {
        publishCount();
        return unreadCountSubject;
    }
}
