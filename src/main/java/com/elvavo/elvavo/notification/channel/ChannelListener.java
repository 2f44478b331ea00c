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

/**
 * Turns changes to channel posts, channel system messages and channel rooms into CHANNEL
 * notification updates.
 */
public class ChannelListener extends NotificationListener {
    private static final String logTag = "ChannelListener";

    static String getLogTag() {
        return logTag;
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    private final ChannelListener$ChannelManagedObjectListener managedObjectListener = new ChannelListener$ChannelManagedObjectListener(this);
    private final ChannelListener$OnChannelUpdateListener channelUpdateListener = new ChannelListener$OnChannelUpdateListener(this);

    public ChannelListener(OnNotificationUpdateListener notificationUpdateListener) {
        super(notificationUpdateListener);

        ChannelChatRoomManager.getInstance().addListener(channelUpdateListener);
    }

    @Override
    public void onNotificationUpdate() {
        // Both tables share one listener, which routes each changed object by its type.
        ManagedObjectContext.addListener(ElvavoTable.ChannelPost, managedObjectListener);
        ManagedObjectContext.addListener(ElvavoTable.ChannelSystemMessage, managedObjectListener);
    }

    /**
     * Fixed-size view over the util array; only system messages with one of these types raise an
     * update.
     */
    final static List<IM800Message.MessageContentType> systemMessageTypes =
            Arrays.asList(ChannelChatRoomUtil.channelContentTypes);
}
