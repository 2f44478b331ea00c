package com.elvavo.elvavo.notification.channel;

import com.elvavo.Log;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.notification.NotificationType;

/**
 * Routes database changes. Every channel post raises a CHANNEL update; a system message does so
 * only when its type is listed.
 */
class ChannelListener$ChannelManagedObjectListener implements ManagedObjectContext.ManagedObjectListener {
    final ChannelListener channelListener;

    ChannelListener$ChannelManagedObjectListener(ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    @Override
    public void onChanged(ManagedObject managedObject) {
        String str = ChannelListener.getLogTag();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("object = ");
        // A null object is logged as "null" and fails both instanceof checks, so it notifies
        // nothing.
        stringBuilder.append(managedObject == null ? "null" : managedObject.getClass());
        Log.debug(str, stringBuilder.toString());
        if (managedObject instanceof DBChannelPost) {
            notifyPost((DBChannelPost) managedObject);
        }
        if (managedObject instanceof DBChannelSystemMessage) {
            notifySystemMessage((DBChannelSystemMessage) managedObject);
        }
    }

    private void notifyPost(DBChannelPost dBChannelPost) {
        Log.debug(ChannelListener.getLogTag(), "post " + dBChannelPost);
        this.channelListener.notifyUpdate(NotificationType.CHANNEL);
    }

    private void notifySystemMessage(DBChannelSystemMessage dBChannelSystemMessage) {
        Log.debug(ChannelListener.getLogTag(), "systemMessage " + dBChannelSystemMessage);
        // Other system message types change the table without touching the notification.
        if (ChannelListener.systemMessageTypes.contains(dBChannelSystemMessage.getContentType())) {
            this.channelListener.notifyUpdate(NotificationType.CHANNEL);
        }
    }
}
