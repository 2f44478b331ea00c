package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import com.elvavo.Log;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBGeoLocation;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;

/**
 * Reports geo location changes for rows whose chat message belongs to the owner's room. The cast
 * assumes it is registered only on the GeoLocation table.
 */
final class MessageListener$ChatLocationListener implements ManagedObjectContext.ManagedObjectListener {

    final MessageListener owner;

    MessageListener$ChatLocationListener(MessageListener mainListener) {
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
