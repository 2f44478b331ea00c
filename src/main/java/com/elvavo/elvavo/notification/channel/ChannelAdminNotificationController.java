/*
 * Turns channel system messages that announce an admin promotion or demotion into notifications.
 * When started, it adds a listener to the shared system-message manager. For each received message
 * whose room is not active and that is marked notifiable, the listener looks up the channel room
 * and picks the promote or demote string by content type. It then wraps that string in an
 * AdminNotificationRequest and hands it to postRequest. Other content types post nothing.
 */
package com.elvavo.elvavo.notification.channel;

import android.content.Context;

import com.m800.sdk.IM800Message;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.notification.channel.common.NotificationSender;
import com.elvavo.elvavo.notification.channel.request.ChannelNotificationRequest;
import com.elvavo.utils.ChannelSystemMessageManager;
import com.welvetra.wispiapp.R;

public class ChannelAdminNotificationController extends ChannelNotificationController {

    public ChannelAdminNotificationController(Context context, int notificationId,
                                              NotificationSender sender,
                                              ChannelNotificationManager manager) {
        super(context, notificationId, sender, manager);
    }

    @Override
    protected void onStart(Context context) {
        // The listener declares interest in every room, so system messages from all channels reach
        // onMessageReceived.
        ChannelSystemMessageManager.getInstance()
                .addListener(new AdminRoleChangeListener());
    }


    /**
     * A request whose text is a fixed string resource, with the message value substituted as its
     * format argument.
     */
    private static class AdminNotificationRequest extends ChannelNotificationRequest
    {
        /**
         * Resource id of the format string, which is either the promote or the demote string, as
         * chosen by the listener.
         */
        int stringResId;

        public AdminNotificationRequest(ChannelInfo channelInfo, NotificationSender sender,
                                        ChannelNotificationManager manager, Context context,
                                        int stringResId) {
            super(channelInfo, sender, manager, context);
            this.stringResId = stringResId;
        }

        @Override
        protected String formatText(String roomId, String message) {
            // Fills the message into the format string chosen at construction.
            return resources.getString(stringResId, message);
        }
    }

    private class AdminRoleChangeListener implements ChannelSystemMessageManager.Listener
    {
        @Override
        public boolean isInterestedIn(String s) {
            return true;
        }

        @Override
        public void onMessagesUpdated(String s, String[] strings) {

        }

        @Override
        public void onUnreadCountChanged(String s) {

        }

        @Override
        public void onMessageReceived(DBChannelSystemMessage dbChannelSystemMessage) {
            // A message is skipped when the manager reports its channel active or when it is not
            // flagged notifiable; both tests must pass.
            if (!manager.isChannelActive(dbChannelSystemMessage.getRoomJid())
                    && dbChannelSystemMessage.isNotifiable()) {
                String roomJID = dbChannelSystemMessage.getRoomJid();
                IM800Message.MessageContentType contentType = dbChannelSystemMessage.getContentType();
                // Each lookup opens a fresh ManagedObjectContext.
                DBChannelChatRoom channelChatRoom = ElvavoCCC
                        .getChannelChatRoom(new ManagedObjectContext(), roomJID);

                // Only the two admin role content types lead to a request; any other type falls
                // through with nothing posted.
                switch (contentType) {
                    case channel_roles_promote_admin:
                        ChannelNotificationRequest request = new AdminNotificationRequest(
                                new ChannelNotificationRequest.ChannelInfo(channelChatRoom.getName(),
                                        roomJID, getNotificationId()),
                                sender, manager, context,
                                R.string.notification_promote_admin);
                        postRequest(request);
                        break;
                    case channel_roles_demote_admin:
                        ChannelNotificationRequest demoteRequest = new AdminNotificationRequest(
                                new ChannelNotificationRequest.ChannelInfo(channelChatRoom.getName(),
                                        roomJID, getNotificationId()),
                                sender, manager, context,
                                R.string.notification_demote_admin);
                        postRequest(demoteRequest);
                        break;
                }
            }
        }

        @Override
        public void onRoomEvent(String s) {

        }
    }
}
