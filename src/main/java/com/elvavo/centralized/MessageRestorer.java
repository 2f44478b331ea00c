/*
 * Loads chat messages for a queue of room ids as the middle stage of a restore. startLoading takes
 * the queue head on the service executor and sends one request for it. When the callback reports
 * that batch saved, start() runs again for the next id, until the queue is empty and onDone fires.
 * Retries of a failed request re-enqueue the same call, so they do not consume another id.
 */
package com.elvavo.centralized;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.m800.proto.Centralized;
import com.elvavo.Log;
import com.elvavo.centralized.callback.ChatMessageCallback;
import com.elvavo.centralized.callback.ReactionCallback;
import com.elvavo.centralized.helper.IScenarioReaction;
import com.elvavo.database.ManagedObject;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Collection;
import java.util.List;
import java.util.Queue;

public abstract class MessageRestorer extends PagedLoadTask<Centralized.MessagePacket, ManagedObject>
        implements IScenarioReaction<Centralized.MessagePacket, ManagedObject> {

    final Queue<String> pendingIds;

    public MessageRestorer(Collection<String> roomIds) {
        // An empty collection throws IllegalArgumentException, which is why RoomRestoreListener
        // handles the no-rooms case before constructing this.
        Preconditions.checkArgument(!roomIds.isEmpty());
        // Copied into a linked queue, so polling removes ids without changing the caller's
        // collection.
        this.pendingIds = Lists.newLinkedList(roomIds);
    }

    @Override
    void startLoading() {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // one room per request, taken from the head of the queue
                RequestFactory.loadMessages(MessageRestorer.this, pendingIds.poll(), 100, null);
            }
        });
    }

    @Override
    ReactionCallback<Centralized.MessagePacket, ManagedObject> createCallback() {
        return new ChatMessageCallback(this);
    }

    @Override
    public void onObjectsSaved(List<ManagedObject> objects) {
        // The check runs after the poll in startLoading. With two rooms, the first save finds one
        // id left and restarts. The second save finds none and finishes.
        if (pendingIds.isEmpty()) {
            Log.debug("Recursive loading Messages Done!");
            onDone();
        } else {
            Log.debug("Loading next Message page Done!");
            start();
        }
    }

    public abstract void onDone();

}
