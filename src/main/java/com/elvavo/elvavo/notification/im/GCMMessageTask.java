package com.elvavo.elvavo.notification.im;

import com.google.common.collect.Lists;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.elvavo.notification.NotificationItem;
import com.elvavo.elvavo.notification.utils.NotificationContainer;
import com.elvavo.elvavo.notification.utils.NotificationContainerTask;

import java.util.List;
import java.util.Map;

/**
 * Message notifications built from push payloads while the chat connection is down. The messages
 * are shown as given, grouped by room like the database-driven MessageTask, under the push id 50.
 */
public class GCMMessageTask extends NotificationContainerTask {

    private final List<ElvavoMessage> messages;

    public GCMMessageTask(List<ElvavoMessage> messages) {
        this.messages = messages;
    }

    @Override
    public NotificationContainer createContainer() {
        NotificationContainer.Builder builder = new NotificationContainer.Builder("GROUP_KEY_MESSAGES", 50);
        // The pushes are queued as they arrive; the room lists are newest first.
        Map<ElvavoChatRoom, List<ElvavoMessage>> roomMessages = MessageTask.groupByRoom(Lists.reverse(messages));
        if (roomMessages.isEmpty()) {
            return builder.build();
        }
        List<NotificationItem> items = MessageTask.buildItems(roomMessages);
        return builder.setNotificationItems(items)
                .setContentState(NotificationContainer.ContentState.NEW)
                .build();
    }
}
