/*
 * loadUnread reuses MessageTask's unread query and room grouping, so muted and unknown rooms are
 * already gone and rooms stay in newest-first order. Each room is then reduced to one item holding
 * its id, chat type, display name, the preview line of its newest message and its unread count.
 * The finished list is exposed read-only.
 */
package com.elvavo.elvavo.notification.im.popup;

import com.m800.sdk.IM800Room;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.notification.im.MessageTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What the message popup shows: one item per room with unread messages, the room with the newest
 * message first.
 */
public class MessagePreview {

    private final List<MessagePreviewItem> items;

    MessagePreview(List<MessagePreviewItem> items) {
        // unmodifiableList is a view over the given list, so getItems callers cannot change it;
        // loadUnread does not touch its list after passing it in.
        this.items = Collections.unmodifiableList(items);
    }

    /**
     * Reads the unread messages from the database; must not run on the main thread for large
     * histories.
     */
    public static MessagePreview loadUnread() {
        Map<ElvavoChatRoom, List<ElvavoMessage>> roomMessages =
                MessageTask.groupByRoom(MessageTask.loadUnreadMessages());
        List<MessagePreviewItem> items = new ArrayList<>();
        for (Map.Entry<ElvavoChatRoom, List<ElvavoMessage>> entry : roomMessages.entrySet()) {
            ElvavoChatRoom room = entry.getKey();
            List<ElvavoMessage> messages = entry.getValue();
            // The group flag decides whether the preview line names the sender.
            boolean isGroup = room.getRoomType() == IM800Room.RoomType.GROUP;
            // get(0) is the newest message, since each room list keeps the query's date-descending
            // order. It is never empty, because groupByRoom only creates a list while adding a
            // message. The unread count is that list's size.
            items.add(new MessagePreviewItem(room.getRoomId(), room.getChatRoom().getType(),
                    room.getDisplayName(), MessageTask.previewText(messages.get(0), isGroup), messages.size()));
        }
        return new MessagePreview(items);
    }

    public List<MessagePreviewItem> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * The newest unread message of one room and how many are unread there.
     */
    public static class MessagePreviewItem {
        private final String roomId;
        private final ElvavoChatType chatType;
        private final String displayName;
        private final String text;
        private final int unreadCount;

        MessagePreviewItem(String roomId, ElvavoChatType chatType, String displayName, String text, int unreadCount) {
            this.roomId = roomId;
            this.chatType = chatType;
            this.displayName = displayName;
            this.text = text;
            this.unreadCount = unreadCount;
        }

        public String getRoomId() {
            return roomId;
        }

        public ElvavoChatType getChatType() {
            return chatType;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getText() {
            return text;
        }

        public int getUnreadCount() {
            return unreadCount;
        }
    }
}
