package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;

/**
 * Classifies a chat message change in this room as removed, updated or added. The checks run in
 * order, and the first match wins.
 */
final class MessageListener$ChatMessageListener implements ManagedObjectContext.ManagedObjectListener {

    final MessageListener owner;

    MessageListener$ChatMessageListener(MessageListener mainListener) {
        this.owner = mainListener;
    }

    @Override
    public void onChanged(ManagedObject managedObject) {
        Log.debug("Chat message changed");
        // Read once into a local, so a concurrent unsubscribe cannot null it between the check and
        // the calls below.
        final MessageListener$IMessageListener listener = owner.listener;
        if (listener == null) {
            Log.debug("Message listener is not set");
            return;
        }
        DBChatMessage dbChatMessage = (DBChatMessage) managedObject;
        if (!owner.roomId.equals(dbChatMessage.getRoomId())) {
            // if message was from other room. Ignore it
            Log.debug("Message listener triggered with another room");
            return;
        }

        boolean isDbChanged = dbChatMessage.isDeleted();

        if (dbChatMessage.isRemoved() || isDbChanged) {
            Log.debug("Chat message changed. Message removed. " + dbChatMessage.getMessageId());
            // Removal is reported only when the deleted flag is set or the removed flag changed in
            // this save. Later saves of an already removed row stay silent.
            if (dbChatMessage.hasChange("removed") || isDbChanged) {
                Log.debug("Chat message changed. Message removed, first change. " + dbChatMessage.getMessageId());
                listener.onMessageRemoved(dbChatMessage);
            }
        } else {

            if (isDeleted(dbChatMessage)) {
                Log.debug("Chat message changed. Message removed on remote. Ignore it " + dbChatMessage.getMessageId());
                return;
            }

            // A newly set nextVersionId means this row was superseded, so it is reported as
            // removed.
            if (hasNextVersion(dbChatMessage)) {
                Log.debug("Chat message changed. Action status: " + dbChatMessage.getActionStatus() + ". Remove message " + dbChatMessage.getMessageId());
                listener.onMessageRemoved(dbChatMessage);
            } else if (isStatusOnlyChange(dbChatMessage) || isMetadataOnlyChange(dbChatMessage) || isSendRetryChange(dbChatMessage)) {
                Log.debug("Chat message changed. New message: " + dbChatMessage.getMessageId());
                listener.onMessageUpdated(dbChatMessage);

                if (isPlayable(dbChatMessage)) {
                    Log.debug("Chat message changed. Playable asset " + dbChatMessage.getMessageId());
                    listener.onPlayableMessageChanged(dbChatMessage);
                }
            } else {
                Log.debug("Chat message changed. New message: " + dbChatMessage.getMessageId());
                // Any change outside the update sets is reported as an add, including edits to an
                // existing row.
                listener.onMessageAdded(dbChatMessage);
            }
        }
    }

    private boolean hasNextVersion(final DBChatMessage dbChatMessage) {
        return dbChatMessage.hasChange("nextVersionId") && !TextUtils.isEmpty(dbChatMessage.getNextVersionId());
    }

    private boolean isDeleted(final DBChatMessage dbChatMessage) {
        return IM800Message.ActionStatus.DELETE == dbChatMessage.getActionStatus();
    }

    private boolean isStatusOnlyChange(final DBChatMessage dbChatMessage) {
        // At most two changed fields, one of them status. For example, status plus date counts;
        // status, date and content do not.
        return dbChatMessage.changedCount() <= 2 && dbChatMessage.hasChange("status");
    }

    private boolean isMetadataOnlyChange(final DBChatMessage dbChatMessage) {
        // if only date, status, recordID or nextVersionId changed
        return dbChatMessage.changedCount() == dbChatMessage.countChanged(new String[]{"date",
                "status", "recordID", "nextVersionId"});
    }

    /**
     * True only when every changed field is among the retry fields.
     */
    private boolean isSendRetryChange(final DBChatMessage dbChatMessage) {
        return dbChatMessage.changedCount() == dbChatMessage.countChanged(new String[]{"sendFailureCount",
                "allowAutoResend", "status"});
    }

    /**
     * These content types get an extra callback after the update.
     */
    private boolean isPlayable(final DBChatMessage dbChatMessage) {
        return dbChatMessage.getContentType() == IM800Message.MessageContentType.ephemeral ||
                dbChatMessage.getContentType() == IM800Message.MessageContentType.animation ||
                dbChatMessage.getContentType() == IM800Message.MessageContentType.voice_sticker;
    }
}
