package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import com.elvavo.Log;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges database change notifications for one room to a single IMessageListener. Changes
 * belonging to other rooms are filtered out by the per-table listeners.
 */
public final class MessageListener {

    final String roomId;
    MessageListener$IMessageListener listener;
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
    public void subscribe(MessageListener$IMessageListener l) {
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
        final MessageListener$ChatMessageListener cm = new MessageListener$ChatMessageListener(this);
        final MessageListener$ChatMediaListener cml = new MessageListener$ChatMediaListener(this);
        final MessageListener$ChatLocationListener cl = new MessageListener$ChatLocationListener(this);

        managedListeners.add(cm);
        managedListeners.add(cml);
        managedListeners.add(cl);

        // do it after adding managedListeners
        ManagedObjectContext.addListener(ElvavoTable.ChatMessage, cm);
        ManagedObjectContext.addListener(ElvavoTable.MediaItem, cml);
        ManagedObjectContext.addListener(ElvavoTable.GeoLocation, cl);
    }

}
