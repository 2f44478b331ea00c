/*
 * loadUnreadMessages reads the unread incoming rows newest first, and groupByRoom arranges them
 * into an ordered room map. createContainer turns that map into tracking data to decide the
 * content state. It then builds the items with buildItems, drops those created before the last
 * cancel time and, on Nougat and later, adds a group header. groupByRoom, buildItems, previewText
 * and loadUnreadMessages are static so the push task and the popup preview reuse the same query,
 * grouping and text.
 */
package com.elvavo.elvavo.notification.im;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.notification.utils.NotificationContainer.ContentState;
import com.elvavo.elvavo.notification.utils.NotificationTrackingContainerTask;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.PrefStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the message notifications from the unread incoming messages in the database, newest
 * first, grouped by room. Rooms whose notifications are muted are left out.
 */
public class MessageTask extends NotificationTrackingContainerTask {

    private static final String TAG = "MessageTask";

    /**
     * The status is bound as a query argument. The date-descending order is what keeps every later
     * list newest first.
     */
    private static final String UNREAD_MESSAGES_QUERY = "SELECT * FROM " + DBChatMessage.table.name()
            + " WHERE status=? ORDER BY date DESC";

    /**
     * Id of the group summary on Nougat and later, where every room has its own notification.
     */
    static final int SUMMARY_NOTIFICATION_ID = 51;

    public MessageTask() {
        super("com.elvavo.message.last.timestamp");
    }

    @Override
    public NotificationContainer createContainer() {
        // Id 48 sets the database-driven container apart from the push-driven one built under 50
        // in the same group.
        NotificationContainer.Builder builder = new NotificationContainer.Builder("GROUP_KEY_MESSAGES", 48);
        List<ElvavoMessage> messages = loadUnreadMessages();
        Map<ElvavoChatRoom, List<ElvavoMessage>> roomMessages = groupByRoom(messages);
        if (roomMessages.isEmpty()) {
            // Only this empty path updates the tracked ids, here to an empty list, before
            // returning a container with no items.
            updateUniqueIds(new ArrayList<TrackingData>());
            return builder.build();
        }

        // The state comes from all grouped messages, before the cancel filter below removes items.
        ContentState state = getContentState(toTrackingData(roomMessages));
        // -1 is the value used when no cancel time has been stored.
        long cancelledTimestamp = PrefStore.getLongOrDefault("com.elvavo.message.last.cancelled.timestamp", -1L);
        // The cancel filter runs on the built items, not on the single messages.
        List<NotificationItem> items = filterNotificationsByCreatingTime(buildItems(roomMessages), cancelledTimestamp);
        // When every item predates the cancel time, the container comes back empty, without a
        // content state.
        if (items.isEmpty()) {
            return builder.build();
        }

        builder.setNotificationItems(items).setContentState(state);
        // The header opens the main screen on the chats menu. Group and header share id 51, which
        // no room item uses here.
        if (DeviceInfoUtil.isNougatPlusNonSystem()) {
            Context context = ApplicationClass.getInstance().getApplicationContext();
            Intent headerIntent = new Intent(context, MainActivity.class);
            headerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            headerIntent.putExtra("com.elvavo.elvavo.open_slide_menu",
                    MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHATS.ordinal());
            builder.setHeader(MessagesFactory.buildAggregateTitle(context, roomMessages))
                    .setHeaderIntent(headerIntent)
                    .setGroupNotificationId(SUMMARY_NOTIFICATION_ID)
                    .setHeaderNotificationId(SUMMARY_NOTIFICATION_ID);
        }
        return builder.build();
    }

    /**
     * One item per room on Nougat and later; before that one item, for the single room or
     * aggregated over all rooms.
     */
    static List<NotificationItem> buildItems(Map<ElvavoChatRoom, List<ElvavoMessage>> roomMessages) {
        // For example, three rooms on Nougat give three items. Before Nougat the same three give
        // one aggregated item built with a null room, and a single room gives one room item either
        // way.
        MessagesFactory factory = MessagesFactory.getInstance();
        List<NotificationItem> items = new ArrayList<>();
        if (DeviceInfoUtil.isNougatPlusNonSystem()) {
            for (ElvavoChatRoom room : roomMessages.keySet()) {
                items.add(factory.buildMessagesNotification(new MessagesHolder(roomMessages, room)));
            }
        } else if (roomMessages.size() == 1) {
            ElvavoChatRoom room = roomMessages.keySet().iterator().next();
            items.add(factory.buildMessagesNotification(new MessagesHolder(roomMessages, room)));
        } else {
            items.add(factory.buildAggregatedNotification(new MessagesHolder(roomMessages, null)));
        }
        return items;
    }

    /**
     * Keeps the order of the given messages, so the rooms and each room's list stay newest first.
     * Messages of unknown or muted rooms are skipped.
     */
    public static Map<ElvavoChatRoom, List<ElvavoMessage>> groupByRoom(List<ElvavoMessage> messages) {
        // The insertion order puts rooms in the order of their first message seen. For example
        // A(room1), B(room2), C(room1) gives room1:[A, C] then room2:[B].
        Map<ElvavoChatRoom, List<ElvavoMessage>> roomMessages = new LinkedHashMap<>();
        for (ElvavoMessage message : messages) {
            ElvavoChatRoom room = ElvavoChatRoom.getRoomById(message.getRoomId());
            if (room == null) {
                // Unknown rooms are logged; muted rooms below are skipped without a log.
                Log.debug(TAG, "No room for message " + message.getMessageId());
                continue;
            }
            if (room.isMuteNotification()) {
                continue;
            }
            List<ElvavoMessage> list = roomMessages.get(room);
            if (list == null) {
                list = new ArrayList<>();
                roomMessages.put(room, list);
            }
            list.add(message);
        }
        return roomMessages;
    }

    /**
     * The notification line for one message, naming the sender in groups.
     */
    public static String previewText(ElvavoMessage message, boolean isGroup) {
        // One flag drives both group formatting and whether the sender is named.
        return MessagesFactory.NotificationContentBuilder.forMessage(message)
                .setGroup(isGroup)
                .setShowSender(isGroup)
                .build();
    }

    private List<TrackingData> toTrackingData(Map<ElvavoChatRoom, List<ElvavoMessage>> roomMessages) {
        List<TrackingData> tracks = new ArrayList<>();
        for (List<ElvavoMessage> list : roomMessages.values()) {
            for (ElvavoMessage message : list) {
                tracks.add(new TrackingData(message.getMessageId(),
                        message.getDate() == null ? 0L : message.getDate().getTime()));
            }
        }
        return tracks;
    }

    /**
     * The unread incoming messages, newest first.
     */
    public static List<ElvavoMessage> loadUnreadMessages() {
        List<ElvavoMessage> messages = new ArrayList<>();
        Cursor cursor = ElvavoCursorFactory.rawQuery(UNREAD_MESSAGES_QUERY,
                new String[]{IM800Message.MessageStatus.INCOMING_UNREAD.name()});
        // A null or already closed cursor yields an empty list rather than an error.
        if (cursor == null || cursor.isClosed()) {
            return messages;
        }
        try {
            List<DBChatMessage> rows = DBChatMessage.listFromCursor(DBChatMessage.table, cursor);
            for (DBChatMessage row : rows) {
                messages.add(ElvavoMessage.fromDatabase(row));
            }
        } finally {
            // Closing in finally releases the cursor even when a row fails to convert.
            cursor.close();
        }
        return messages;
    }
}
