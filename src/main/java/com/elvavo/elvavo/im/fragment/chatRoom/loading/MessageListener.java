package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import com.elvavo.Log;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;

import java.util.ArrayList;
import java.util.List;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBGeoLocation;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.database.DBMediaItem;
import android.text.TextUtils;
import com.m800.sdk.IM800Message;

/**
 * Bridges database change notifications for one room to a single IMessageListener. Changes
 * belonging to other rooms are filtered out by the per-table listeners.
 */
public final class MessageListener {

    final String roomId;
    IMessageListener listener;
    private final List<ManagedObjectContext.ManagedObjectListener> managedListeners = new ArrayList<>(2);

    public MessageListener(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Clears the callback before removing the database listeners, so any change still being
     * delivered sees no callback and is dropped.
     */
    public void unsubscribe() {
        listener = null;
        for (ManagedObjectContext.ManagedObjectListener mn : managedListeners) {
            ManagedObjectContext.removeListenerEverywhere(mn);
        }
        managedListeners.clear();
    }

    /**
     * Each call registers three new database listeners without removing earlier ones. unsubscribe
     * removes all of them.
     */
    public void subscribe(IMessageListener l) {
        Log.debug("subscribe added");
        listener = l;
        registerDatabaseListeners();
    }

    /**
     * Register database listeners on {@link ManagedObjectContext} for chat messages, media items and geo locations.
     */
    private void registerDatabaseListeners() {
        // One listener per table. The media and location ones filter by this room and report
        // through the same callback.
        final ChatMessageListener cm = new ChatMessageListener(this);
        final ChatMediaListener cml = new ChatMediaListener(this);
        final ChatLocationListener cl = new ChatLocationListener(this);

        managedListeners.add(cm);
        managedListeners.add(cml);
        managedListeners.add(cl);

        // do it after adding managedListeners
        ManagedObjectContext.addListener(ElvavoTable.ChatMessage, cm);
        ManagedObjectContext.addListener(ElvavoTable.MediaItem, cml);
        ManagedObjectContext.addListener(ElvavoTable.GeoLocation, cl);
    }

    /**
     * Reports geo location changes for rows whose chat message belongs to the owner's room. The cast
     * assumes it is registered only on the GeoLocation table.
     */
    static final class ChatLocationListener implements ManagedObjectContext.ManagedObjectListener {

        final MessageListener owner;

        ChatLocationListener(MessageListener mainListener) {
            this.owner = mainListener;
        }

        @Override
        public void onChanged(ManagedObject managedObject) {

            DBGeoLocation dbGeoLocation = (DBGeoLocation) managedObject;

            final DBChatMessage dbChatMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(dbGeoLocation.getMessageId(), true, new ManagedObjectContext());
            if (!owner.roomId.equals(dbChatMessage.getRoomId())) {
                // if message was from other room. Ignore it
                Log.debug("Message listener triggered with another room");
                return;
            }
            if (dbGeoLocation.hasChange("latitude") || dbGeoLocation.hasChange("longitude") || dbGeoLocation.hasChange("description")) {
                Log.debug("Chat location changed " + dbGeoLocation.getMessageId());
                if (owner.listener != null) {
                    owner.listener.onLocationChanged(dbGeoLocation);
                } else {
                    Log.debug("Message listener is not set");
                }
            } else {
                // Reached when none of the checked fields changed. Nothing is reported and an error is
                // logged.
                Log.error("Didn't start update for GeoLocation! Do we need?");
            }
        }
    }

    /**
     * Reports media item changes for the owner's room. The cast assumes registration on the MediaItem
     * table only.
     */
    static final class ChatMediaListener implements ManagedObjectContext.ManagedObjectListener {

        final MessageListener owner;

        ChatMediaListener(MessageListener mainListener) {
            this.owner = mainListener;
        }

        @Override
        public void onChanged(ManagedObject managedObject) {
            DBMediaItem mediaItem = (DBMediaItem)managedObject;
            // Deleted items are skipped before the room check.
            if(mediaItem.isDeleted()) {
                Log.debug("Message is deleted");
                return;
            }
            if (!owner.roomId.equals(mediaItem.getRoomId())) {
                // if message was from other room. Ignore it
                Log.debug("Message listener triggered with another room");
                return;
            }
            // A change that touches messageId is not reported. Any other change to a live item in this
            // room is.
            if (!mediaItem.hasChange("messageId")) {
                Log.debug("Chat media changed " + mediaItem.getMessageId());
                if (owner.listener != null) {
                    owner.listener.onMediaChanged(mediaItem);
                } else {
                    Log.debug("Message listener is not set");
                }

            }
        }
    }

    /**
     * Classifies a chat message change in this room as removed, updated or added. The checks run in
     * order, and the first match wins.
     */
    static final class ChatMessageListener implements ManagedObjectContext.ManagedObjectListener {

        final MessageListener owner;

        ChatMessageListener(MessageListener mainListener) {
            this.owner = mainListener;
        }

        @Override
        public void onChanged(ManagedObject managedObject) {
            Log.debug("Chat message changed");
            // Read once into a local, so a concurrent unsubscribe cannot null it between the check and
            // the calls below.
            final IMessageListener listener = owner.listener;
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

    /**
     * Callbacks for one room. Only rows that pass the room filter reach them.
     */
    public interface IMessageListener {

        void onMessageAdded(DBChatMessage dbChatMessage);

        void onLocationChanged(DBGeoLocation dbGeoLocation);

        void onMediaChanged(DBMediaItem dbMediaItem);

        void onMessageUpdated(DBChatMessage dbChatMessage);

        void onMessageRemoved(DBChatMessage dbChatMessage);

        void onPlayableMessageChanged(DBChatMessage dbChatMessage);

    }
}
