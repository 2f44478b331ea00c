/*
 * Watches database changes to chat messages and media items and forwards them to message
 * listeners. The single instance registers with ManagedObjectContext for both tables during class
 * initialization. For a message change, onChanged marks the event Normal or StatusChanged from the
 * changed columns and notifies view listeners on the calling thread. If the ElvavoMessage is still
 * in the weak cache, it then hands it to dispatchMessage. dispatchMessage filters some incoming
 * bodiless updates and pushes the rest into a debouncer, whose operation delivers them to global
 * and per-room IMessageListener sets on ElvavoServiceExecutor. Media item changes reach only view
 * listeners.
 */
package com.elvavo.chat;

import com.google.common.collect.Maps;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.connect.object.IMessageListener;
import com.elvavo.connect.object.IMessageViewListener;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.utils.ElvavoDebounceTool;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class MessageChangeDispatcher implements ManagedObjectContext.ManagedObjectListener {
    private static final String TAG = "b";
    private static MessageChangeDispatcher instance;

    static {
        if (instance == null) {
            instance = new MessageChangeDispatcher();

            ManagedObjectContext.addListener(ElvavoTable.ChatMessage, instance);
            ManagedObjectContext.addListener(ElvavoTable.MediaItem, instance);
        }
    }

    public static MessageChangeDispatcher getInstance() {
        return instance;
    }

    /**
     * Created on the first dispatchMessage call and reused for every later one.
     */
    private ElvavoDebounceTool<PendingMessage> debouncer;
    /**
     * Keyed by room key. The null key holds global listeners, which are called before the room's
     * own set.
     */
    final Map<String, Set<IMessageListener>> messageListeners = Maps.newHashMap();
    /**
     * Keyed by room id. The string "null" holds global view listeners, which notifyViewListeners
     * adds to every room's set.
     */
    final Map<String, Set<IMessageViewListener>> messageViewListeners = new HashMap<>();

    private MessageChangeDispatcher() {
    }

    @Override
    public void onChanged(ManagedObject mo) {
        if (mo instanceof  DBChatMessage) {
            DBChatMessage chatMessage = (DBChatMessage) mo;
            IMessageListener.MessageEvent messageEvent = IMessageListener.MessageEvent.Normal;

            // Example: a change to date and status gives StatusChanged through the first check,
            // and a change to body and status through the second. A change to body, date and
            // status passes none of the checks and stays Normal.
            if (hasDateOrStatusChange(chatMessage) || hasInitialStatusChange(chatMessage) || hasSendFailureChange(chatMessage)) {
                Log.debug(TAG, "message status changed");
                messageEvent = IMessageListener.MessageEvent.StatusChanged;
            }

            // Notify view listeners
            notifyViewListeners(chatMessage, null, messageEvent, chatMessage.getRoomId());

            // The cache holds weak references. Once the ElvavoMessage has been collected, the
            // change reaches only view listeners and a warning is logged.
            WeakReference<ElvavoMessage> messageRef = ElvavoMessage.messageCache.get(chatMessage.getMessageId());
            ElvavoMessage message = null;
            if (messageRef != null) {
                message = messageRef.get();
            }

            // A missing cache entry and a collected reference are handled alike: no
            // IMessageListener is called.
            if (message == null) {
                Log.warn(TAG, "no messageRef can be found for [" + chatMessage.getContentType() + "]-" + chatMessage.getMessageId());
            } else {
                Log.debug(TAG, "going to trigger " + chatMessage.getMessageId() + " as " + messageEvent);
                dispatchMessage(message, messageEvent);
            }
            return;
        } else if (mo instanceof DBMediaItem) {
            DBMediaItem item = (DBMediaItem) mo;

            // Skip changes that include the message id
            if (!item.hasChange("messageId")) {
                // The null event passed here makes notifyViewListeners call onMediaItemUpdated
                // instead of a message callback.
                notifyViewListeners(null, item, null, item.getRoomId());
            }
            // Media item updates are passed with a null event
        }
    }

    /**
     * True when the changed count equals the count among the four listed columns, that is, when no
     * other column changed. With no changed columns at all, 0 equals 0, so the change also counts
     * as a status change.
     */
    private boolean hasDateOrStatusChange(DBChatMessage message) {
        // Only date, status, record id or next version id changed
        return (message.changedCount() == message.countChanged(new String[] {"date", "status", "recordID", "nextVersionId" }));
    }

    private boolean hasInitialStatusChange(DBChatMessage message) {
        // Example: a change to status alone, or to status plus one other column, passes. Status
        // plus two other columns does not.
        return (message.changedCount() <= 2 && message.hasChange("status"));
    }

    private boolean hasSendFailureChange(DBChatMessage message) {
        // The same whole-set test as hasDateOrStatusChange, over the resend columns; for example,
        // a change to sendFailureCount alone passes.
        return (message.changedCount() == message.countChanged(new String[] {"sendFailureCount", "allowAutoResend", "status" }));
    }

    /**
     * Merges the room's view listeners with the global ones into one set, so a listener under both
     * keys is called once. A null messageEvent selects the media callback. Otherwise message is
     * read for its direction, so message must be non-null whenever an event is given.
     */
    private void notifyViewListeners(DBChatMessage message, DBMediaItem mediaItem, IMessageListener.MessageEvent messageEvent, String roomId) {
        Set<IMessageViewListener> viewListeners = new HashSet<>();

        Set<IMessageViewListener> listeners = messageViewListeners.get(roomId);
        if (listeners != null) {
            viewListeners.addAll(listeners);
        }

        Set<IMessageViewListener> globalListener = messageViewListeners.get("null");
        if (globalListener != null) {
            viewListeners.addAll(globalListener);
        }

        // Incoming messages go to onChatMessageEvent, and every other direction goes to
        // onChatMessageStateChanged.
        for (IMessageViewListener listener : viewListeners) {
            if (messageEvent == null) {
                // Media item update
                listener.onMediaItemUpdated(mediaItem);
            }
            else if( message.getDirection() == IM800Message.MessageDirection.INCOMING ){
                listener.onChatMessageEvent(message, messageEvent);
            } else {
                listener.onChatMessageStateChanged(message, messageEvent);
            }
        }
    }

    protected void dispatchMessage(final ElvavoMessage message, final IMessageListener.MessageEvent messageEvent) {
        if (debouncer == null) {
            ElvavoDebounceTool.Operation<PendingMessage> operation = new ElvavoDebounceTool.Operation<PendingMessage>() {
                @Override
                public void execute(final PendingMessage pending) {
                    // Delivery runs on ElvavoServiceExecutor, off the thread that reported the
                    // database change.
                    ElvavoServiceExecutor.submit(new Runnable() {
                        // Global listeners, found under the null key, are notified first, so they
                        // get the update even when the room key is still null.
                        @Override
                        public void run() {
                            // Notify global listeners
                            dispatchToListeners(pending.message, pending.event, messageListeners.get(null));

                            // Notify scope listeners (listen to a particular room id)
                            String roomId = pending.message.getRoomKey();
                            if (roomId == null) {
                                Log.warn("RoomId for the message is still null! " + pending.message.getMessageId());
                                return;
                            }

                            dispatchToListeners(pending.message, pending.event, messageListeners.get(roomId));
                        }

                        private void dispatchToListeners(ElvavoMessage message, IMessageListener.MessageEvent event, Set<IMessageListener> listeners) {
                            if (listeners != null) {
                                for (IMessageListener listener : listeners) {
                                    if (IM800Message.MessageDirection.INCOMING.equals(message.getChatMessage().getDirection())) {
                                        listener.onMessageEvent(message, event);
                                    } else {
                                        // Do not send intermediate chatstates (body null, chatstate != null)
                                        if (message.getBody() != null || message.getChatState() == null || message.getContentType().isMedia()) {
                                            // Example: an outgoing typing notification with no
                                            // body, a chat state set and non-media content is
                                            // skipped, while an outgoing message with a body
                                            // always passes.
                                            listener.onMessageStateChanged(message, event);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            };

            debouncer = new ElvavoDebounceTool<>(1000L, true, operation);
        }

        // Outgoing updates are always queued; only incoming ones can be dropped below.
        if(IM800Message.MessageDirection.OUTGOING.equals(message.getChatMessage().getDirection()))
        {
            debouncer.push(new PendingMessage(message, messageEvent));
        } else {
            // A message with neither body nor media content is dropped while the latest pending one has either
            if (message.getBody() == null && !message.getContentType().isMedia()) {
                PendingMessage pending = debouncer.getLatestEvent();
                // Example: an incoming chat-state-only update that arrives while the latest
                // pending entry holds a text message is discarded. If there is no pending entry,
                // or it is itself bodiless and non-media, the update is queued.
                if (pending != null && (pending.message.getBody() != null || pending.message.getContentType().isMedia())) {
                    Log.debug(TAG, "Incoming message ignored (" + message.packetId + ") because of ("+pending.message.packetId +")");
                    return;
                }
            }
            // Both branches queue the update; the chat state only decides whether a debug line is
            // logged.
            if(null == message.getChatState()) {
                Log.debug("Incoming message added to bounce (" + message.packetId + ")");
                debouncer.push(new PendingMessage(message, messageEvent));
            }
            else
                debouncer.push(new PendingMessage(message, messageEvent));
        }
    }
}
