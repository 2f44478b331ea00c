/*
 * Turns database changes and channel chat-room updates into CHANNEL notification refreshes.
 * Constructing the listener registers an OnChannelUpdateListener with the ChannelChatRoomManager
 * singleton. The ChannelPost and ChannelSystemMessage table listeners are added only when
 * onNotificationUpdate runs. A changed post always triggers notifyUpdate(CHANNEL), while a changed
 * system message triggers it only when its content type is in systemMessageTypes. Chat-room
 * updates skip this object and call NotificationManager.update(CHANNEL) directly.
 */
package com.elvavo.elvavo.notification.channel;

import com.m800.sdk.IM800Message;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.notification.utils.NotificationListener;
import com.elvavo.elvavo.notification.utils.OnNotificationUpdateListener;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.utils.ChannelChatRoomManager;

import java.util.Arrays;
import java.util.List;
import com.elvavo.Log;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.database.ManagedObject;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.utils.BaseChannelChatRoomListener;

public class ChannelListener extends NotificationListener {
    private static final String logTag = "ChannelListener";

    static String getLogTag() {
        return logTag;
    }

    /**
     * Both helpers take this instance as their back-reference. Field initializers run before the
     * constructor body, so channelUpdateListener already exists when the constructor registers it.
     */
    private final ChannelManagedObjectListener managedObjectListener = new ChannelManagedObjectListener(this);
    private final OnChannelUpdateListener channelUpdateListener = new OnChannelUpdateListener(this);

    public ChannelListener(OnNotificationUpdateListener notificationUpdateListener) {
        super(notificationUpdateListener);

        ChannelChatRoomManager.getInstance().addListener(channelUpdateListener);
    }

    @Override
    public void onNotificationUpdate() {
        // One managedObjectListener serves both tables; onChanged tells posts and system messages
        // apart by their runtime class.
        ManagedObjectContext.addListener(ElvavoTable.ChannelPost, managedObjectListener);
        ManagedObjectContext.addListener(ElvavoTable.ChannelSystemMessage, managedObjectListener);
    }

    /**
     * The array is wrapped in a list so contains() can be used. A system message whose content
     * type is not in ChannelChatRoomUtil.channelContentTypes is logged but produces no update.
     */
    final static List<IM800Message.MessageContentType> systemMessageTypes =
            Arrays.asList(ChannelChatRoomUtil.channelContentTypes);

    static class ChannelManagedObjectListener implements ManagedObjectContext.ManagedObjectListener {
        final ChannelListener channelListener;

        ChannelManagedObjectListener(ChannelListener channelListener) {
            this.channelListener = channelListener;
        }

        @Override
        public void onChanged(ManagedObject managedObject) {
            String str = ChannelListener.getLogTag();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("object = ");
            stringBuilder.append(managedObject == null ? "null" : managedObject.getClass());
            Log.debug(str, stringBuilder.toString());
            // The two checks are independent rather than else-if. A null object fails both checks
            // and is only logged.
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
            if (ChannelListener.systemMessageTypes.contains(dBChannelSystemMessage.getContentType())) {
                this.channelListener.notifyUpdate(NotificationType.CHANNEL);
            }
        }
    }

    static class OnChannelUpdateListener extends BaseChannelChatRoomListener {
        final ChannelListener channelListener;

        OnChannelUpdateListener(ChannelListener channelListener) {
            this.channelListener = channelListener;
        }

        @Override
        public void onChannelUpdated(String channelId) {
            Log.debug(ChannelListener.getLogTag(), "onChannelChatRoomUpdated " + channelId);
            // The base-class handling runs first. The refresh then goes through the
            // NotificationManager singleton, not through channelListener.
            super.onChannelUpdated(channelId);
            NotificationManager.getInstance().update(NotificationType.CHANNEL);
        }
    }
}
