package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import com.elvavo.Log;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;

/**
 * Reports media item changes for the owner's room. The cast assumes registration on the MediaItem
 * table only.
 */
final class MessageListener$ChatMediaListener implements ManagedObjectContext.ManagedObjectListener {

    final MessageListener owner;

    MessageListener$ChatMediaListener(MessageListener mainListener) {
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
