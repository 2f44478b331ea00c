package com.elvavo.elvavo.notification.im;

import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.notification.utils.NotificationListener;
import com.elvavo.elvavo.notification.utils.OnNotificationUpdateListener;

/**
 * Turns saved chat messages and chat rooms into MESSAGE updates: a new message, a message marked
 * read or a room muted all change what the message notifications show.
 */
public class MessageListener extends NotificationListener {

    private final ManagedObjectContext.ManagedObjectListener managedObjectListener =
            new ManagedObjectContext.ManagedObjectListener() {
                @Override
                public void onChanged(ManagedObject managedObject) {
                    if (managedObject instanceof DBChatMessage || managedObject instanceof DBChatRoom) {
                        notifyUpdate(NotificationType.MESSAGE);
                    }
                }
            };

    public MessageListener(OnNotificationUpdateListener listener) {
        super(listener);
    }

    @Override
    public void onNotificationUpdate() {
        ManagedObjectContext.addListener(ElvavoTable.ChatMessage, managedObjectListener);
        ManagedObjectContext.addListener(ElvavoTable.ChatRoom, managedObjectListener);
    }
}
