/*
 * Wraps a stored chat room row and moves messages into and out of it. It builds outgoing text,
 * media, resource, edit, retract and receipt messages, stores them, hands them to the channel and
 * tracks whether they were delivered. Room wrappers are cached weakly by room id, and their member
 * map holds only active participants that are not Creators; refreshMembers rebuilds the map
 * whenever membersStale is set. Sends go through dispatchMessage: new messages are inserted on a
 * per-room single-thread executor and sent from the insert callback, while resends go to the
 * channel at once. Media messages are uploaded first through ChatRoomMediaUploadManager and then
 * resent by handleTransferFinished. sendMessageToChannel schedules checkDeliveryStatus, which
 * marks a message failed and forces the channel to reconnect when no receipt has arrived.
 */
package com.elvavo.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.m800.sdk.IM800Message;
import com.m800.sdk.IM800Room;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.connect.impl.ElvavoConnectWorker;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.connect.object.IMessageListener;
import com.elvavo.connect.task.ElvavoMessageTaskProvider;
import com.elvavo.database.DBAttribute;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.DBSmsMessage;
import com.elvavo.database.DBStoreItemPackage;
import com.elvavo.database.IChatRoom;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase$AppConfig;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.database.ManagedObjectFactory$ChatParticipant;
import com.elvavo.database.ManagedObjectFactory$ChatRoom;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.database.ManagedObjectFactory$MediaItem;
import com.elvavo.database.ManagedObjectFactory$SmsMessage;
import com.elvavo.database.ManagedObjectFactory$StoreAssetManagement;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.filetransfer.TransferImageUtils;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.provider.IFileManageProvider;
import com.elvavo.provider.IMediaCacheProvider;
import com.elvavo.provider.IMediaThumbnailProvider;
import com.elvavo.provider.ProviderManager;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChatRoomMediaUploadManager;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.elvavo.utils.UserProfileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Room wrapper over a DBChatRoom row. Instances are shared through roomCache by room id. wrapRoom
 * picks ElvavoMUC for group rooms, ElvavoSMSChatRoom for SMS rooms and this class for all others.
 */
public class ElvavoChatRoom implements IM800Room {
    /**
     * Room id last passed to setCurrentRoomId, shared by every instance and every thread; it is
     * null until something sets it.
     */
    protected static String currentRoomId;
    static final String TAG = "ElvavoChatRoom";
    /**
     * The row this wrapper reads and writes. Contexts are created per call, so each writer
     * attaches this row to a fresh ManagedObjectContext before saving it.
     */
    protected final DBChatRoom dbRoom;
    /**
     * Keyed by participant row id. It holds only active participants whose role is not Creator,
     * and wrapRoom and refreshMembers apply the same filter.
     */
    protected final Map<Long, ElvavoChatMember> members = new ConcurrentHashMap<>();
    /**
     * Starts true, so the first getMembers reloads from the database even though wrapRoom has
     * already filled the map. It is read and written under synchronized(this).
     */
    protected Boolean membersStale = true;
    /**
     * Receives only insert tasks for messages that carry a chat state (see insertMessage), while
     * secondaryExecutor receives all others. Each runs one task at a time, so order is kept within
     * each queue, and typing notices do not wait behind message inserts.
     */
    private ExecutorService primaryExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();
    /**
     * Instances are built through wrapRoom, which picks the subclass and fills members.
     */
    protected ElvavoChatRoom(DBChatRoom dbRoom) {
        this.dbRoom = dbRoom;
    }

    /**
     * 86,400,000 ms. sendMessageWithOptions refuses to resend an edit or delete action whose
     * message date is more than this far in the past.
     */
    public static final long ACTION_TIMEOUT_MILLIS = TimeUnit.DAYS.toMillis(1);
    /**
     * Values are weak references, so a wrapper nobody holds can be collected. A cleared entry
     * stays in the map until getRoomById replaces it on the next lookup.
     */
    public static final ConcurrentHashMap<String, WeakReference<ElvavoChatRoom>> roomCache = new ConcurrentHashMap<>();

    /**
     * Returns the cached wrapper if it is still alive. Otherwise it reads the row and wraps and
     * caches it, or returns null when there is no row. This method is not synchronized, so callers
     * that need creation go through getOrCreateRoom.
     */
    public static ElvavoChatRoom getRoomById(String roomId) {
        if (roomId == null) {
            return null;
        }

        ElvavoChatRoom room;

        WeakReference<ElvavoChatRoom> reference = roomCache.get(roomId);
        if (reference != null) {
            room = reference.get();

            if (room != null) {
                return room;
            }
        }

        // getOrCreateRoom relies on a null result here when it decides to build the row itself.
        DBChatRoom dbRoom = ManagedObjectFactory$ChatRoom.getOrCreateRoom(roomId, false, new ManagedObjectContext());

        if (dbRoom == null) {
            return null;
        }

        room = wrapRoom(dbRoom);
        reference = new WeakReference<>(room);

        roomCache.put(roomId, reference);

        return room;
    }

    /**
     * Uses member.describe() as the room id. The member becomes the owner when the room has to be
     * created, and the room is not marked read-only.
     */
    public static ElvavoChatRoom getRoomByMember(ElvavoChatMember member) {
        return getOrCreateRoom(member.describe(), member.getType(), member, false);
    }

    public static ElvavoChatRoom getRoomByMessage(ElvavoMessage message) {
        // Group messages are stored through ElvavoMUC, which returns their room.
        if (message.getChatType() == ElvavoChatType.GROUP) {
            return ElvavoMUC.saveMessage(message);
        } else {
            ElvavoChatMember member = message.getPeer();
            // The room id comes from the message's stored row, and the peer becomes the owner only
            // if the room is created now.
            return getOrCreateRoom(message.getChatMessage().getRoomId(), message.getChatType(), member, false);
        }
    }

    /**
     * Picks the subclass from the row's type and loads the participants fresh on every call.
     * membersStale remains true, so the first getMembers reloads the members again.
     */
    protected static ElvavoChatRoom wrapRoom(DBChatRoom dbRoom) {
        ElvavoChatRoom chatRoom;
        switch (dbRoom.getType()) {
            case GROUP:
                chatRoom = new ElvavoMUC(dbRoom);
                break;

            case SMS:
                chatRoom = new ElvavoSMSChatRoom(dbRoom);
                break;

            default:
                chatRoom = new ElvavoChatRoom(dbRoom);
                break;
        }

        ManagedObjectContext context = new ManagedObjectContext();
        List<DBChatParticipant> participants = ManagedObjectFactory$ChatParticipant.getParticipants(dbRoom.getRoomId(), context);

        for (DBChatParticipant dbParticipant : participants) {
            ElvavoChatMember member = ElvavoChatMember.fromParticipant(dbParticipant);

            // The owner is stored with the Creator role and marked inactive by setOwner, so it
            // never appears among members or recipients.
            if (member.isActive() && dbParticipant.getRole() != ElvavoChatMember.Role.Creator.ordinal()) {
                chatRoom.members.put(dbParticipant.getId(), member);
            }
        }

        return chatRoom;
    }

    // Get from the cache or database, or create a new room if none exists
    public synchronized static ElvavoChatRoom getOrCreateRoom(String roomId, ElvavoChatType type, ElvavoChatMember roomOwner, boolean isReadonly) {
        ElvavoChatRoom chatRoom = getRoomById(roomId);

        if (chatRoom != null) {
            return chatRoom;
        }

        ManagedObjectContext context = new ManagedObjectContext();
        DBChatRoom dbRoom = (DBChatRoom) context.create(ElvavoTable.ChatRoom);
        Date date = new Date();
        dbRoom.setCreationDate(date);
        dbRoom.setLastUpdate(date);
        // SYSTEM_TEAM rooms are always created read-only, whatever isReadonly says.
        dbRoom.setReadonly(isReadonly || type == ElvavoChatType.SYSTEM_TEAM);
        dbRoom.setRoomId(roomId);
        dbRoom.setType(type);
        // -1 is the no-owner marker that getOwner checks. It is replaced only if the owner's
        // participant row is actually inserted.
        dbRoom.setOwner(-1L);

        if (roomOwner != null) {
            // The new participant row's id, not the member's JID, is stored as the room owner.
            DBChatParticipant roomOwnerParticipant = roomOwner.insertToDatabase(roomId, -1L);

            if (roomOwnerParticipant != null) {
                dbRoom.setOwner(roomOwnerParticipant.getId());
            }
        }

        context.save();

        chatRoom = wrapRoom(dbRoom);
        // The wrapper is cached weakly, just as in getRoomById, so later lookups return this same
        // instance while someone holds it.
        roomCache.put(roomId, new WeakReference<>(chatRoom));

        return chatRoom;
    }

    // Delete Chat Room with specified roomId
    public static void deleteRoom(String roomId) {
        Preconditions.checkNotNull(roomId);

        ManagedObjectContext context = new ManagedObjectContext();
        ManagedObjectFactory$ChatParticipant.countParticipants(roomId);

        // Message ids are collected and evicted from ElvavoMessage.messageCache before the rows
        // are deleted, because the ids can no longer be queried afterwards.
        String[] selectionArgs = {roomId};
        for (String objectId : context.queryColumn(ElvavoTable.ChatMessage, "messageId", "roomId=?", selectionArgs)) {
            ElvavoMessage.messageCache.remove(objectId);
        }
        ManagedObjectFactory$ChatMessage.deleteMessages("roomId=?", selectionArgs);

        // Only the cache entry is removed. A ElvavoChatRoom still held elsewhere keeps its
        // DBChatRoom.
        roomCache.remove(roomId);
        ManagedObjectFactory$ChatRoom.deleteRoom(roomId);
    }

    public static int countMessages() {
        return ManagedObjectFactory$ChatMessage.countUnreadRooms();
    }

    /**
     * With no statistic available, 0 is reported instead of a null dereference.
     */
    public static int getUnreadMessageCount() {
        final ManagedObjectFactory$ChatMessage.UnreadMessageStatistic unreadStatistic = ManagedObjectFactory$ChatMessage.getUnreadStatistic(null);
        return unreadStatistic == null ? 0 : unreadStatistic.unreadCount;
    }

    /**
     * Runs on the HandlerThread that sendMessageToChannel schedules, 10 or 120 seconds after a
     * send. It reloads the row without creating it, and a missing row only clears the awaiting
     * entry. Every return path removes the id from MessageListener's awaiting-receipt set.
     */
    static void checkDeliveryStatus(String messageId) {
        ManagedObjectContext context = new ManagedObjectContext();
        DBChatMessage chatMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, context);
        if (chatMessage != null) {
            ElvavoMessageTaskProvider msgProvider = ElvavoMessageTaskProvider.getInstance();
            // A client or server receipt ends the check. For SMS, delivered or delivery-failed is
            // final. Every other status, including delivered or failed on non-SMS messages, goes
            // on to the awaiting check below.
            switch (chatMessage.getStatus()) {
                case OUTGOING_CLIENT_RECEIVED:
                case OUTGOING_SERVER_RECEIVED:
                    msgProvider.resetRetry();
                    MessageListener.removeAwaitingReceipt(messageId);
                    return;
                case OUTGOING_DELIVERED:
                case OUTGOING_DELIVERY_FAILED:
                    if (chatMessage.getContentType() == IM800Message.MessageContentType.sms) {
                        msgProvider.resetRetry();
                        MessageListener.removeAwaitingReceipt(messageId);
                        return;
                    }
                    break;
                default:
                    break;
            }

            // Start message delivery failure checking.
            if (!MessageListener.isAwaitingReceipt(messageId)) {
                Log.error(TAG, "[checkAndUpdateMessageStatus] Message delivery failure - No server/client receipt for messageId:"
                        + messageId + " after timeout period. Message status: " + chatMessage.getStatus());
                // This is reached only when MessageListener no longer lists the id as awaiting a
                // receipt. An SMS message also gets the Unknown error code on its SMS row before
                // the save.
                chatMessage.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
                if (chatMessage.getContentType() == IM800Message.MessageContentType.sms) {
                    DBSmsMessage sms = ManagedObjectFactory$SmsMessage.findOrCreateSmsMessage(chatMessage, true, context);
                    if (sms != null) {
                        sms.setSmsErrorCode(DBSmsMessage.SmsError.Unknown.code);
                    } else {
                        Log.wtf("Impossible to be null here!! - Sam");
                    }
                }

                context.save();

                // When the provider is not loading, the delay is stepped up and the new value is
                // used for the reconnect decision. Example: an ephemeral message while the delay
                // is 2 minutes skips the reconnect; at 5 minutes or more it reconnects like any
                // other type.
                int currentRetryDelay = msgProvider.currentRetryDelay();

                if (!msgProvider.isLoading()) {
                    Log.debug("Error on sending message. Increase message task delay");
                    currentRetryDelay = msgProvider.nextRetryDelay();
                }

                // Skip reconnecting for ephemeral messages while the retry delay is below 5 minutes.
                if (chatMessage.getContentType() != IM800Message.MessageContentType.ephemeral || currentRetryDelay >= TimeUnit.MINUTES.toMillis(5)) {
                    // XMPP failed, reconnect
                    ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
                    // The channel is disconnected and then handed a connection error, so
                    // reconnection goes through the channel's own error path.
                    if (channel != null) {
                        Log.debug("ElvavoChannel", "Channel is reconnecting");
                        channel.disconnect();
                        channel.onConnectionError(new RuntimeException("Reconnecting from ElvavoChatRoom"));
                    } else {
                        Log.debug("ElvavoChannel", "Channel is null");
                    }
                }

                // A stopped worker is given the current channel again, while a running one only
                // re-queues the provider tasks so that pending sends are retried.
                if (ElvavoConnectWorker.getInstance().isStopped()) {
                    Log.debug("Active ElvavoConnectWorker");
                    ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
                    if (channel != null) {
                        ElvavoConnectWorker.getInstance().setChannel(channel);
                    }

                } else {
                    ElvavoConnectWorker.getInstance().enqueueProviderTasks();
                }
            }
        }
        MessageListener.removeAwaitingReceipt(messageId);
    }

    /**
     * A null room id is stored under the key "0". The sets are plain HashSets, which is why add
     * and remove are synchronized on the class. Adding a listener that is already registered
     * changes nothing.
     */
    public synchronized static void addRoomListener(String roomId, IChatRoomListener listener) {
        Preconditions.checkNotNull(listener, "listener cannot be null");

        if (roomId == null) {
            roomId = "0";
        }

        Map<String, Set<IChatRoomListener>> listenersByRoom = ChatRoomListenerDispatcher.getInstance().listenersByRoom;
        Set<IChatRoomListener> listeners = listenersByRoom.get(roomId);

        if (listeners == null) {
            listeners = new HashSet<>();
            listenersByRoom.put(roomId, listeners);
        }

        listeners.add(listener);
    }

    public synchronized static void removeRoomListener(String roomId, IChatRoomListener listener) {
        Preconditions.checkNotNull(listener, "listener cannot be null");

        if (roomId == null) {
            roomId = "0";
        }

        Set<IChatRoomListener> listeners = ChatRoomListenerDispatcher.getInstance().listenersByRoom.get(roomId);

        if (listeners == null) {
            return;
        }

        listeners.remove(listener);
    }

    /**
     * Calls onRoomRemoved on each listener the dispatcher returns for the room. A room with no set
     * is a no-op.
     */
    public static void notifyRoomListeners(String roomId) {
        Set<IChatRoomListener> listeners = ChatRoomListenerDispatcher.getInstance().getListenersForRoom(roomId);

        if (listeners == null) {
            return;
        }

        for (IChatRoomListener listener : listeners) {
            listener.onRoomRemoved(roomId);
        }
    }

    public synchronized static void addMessageListener(IMessageListener listener) {
        addMessageListener(listener, null);
    }

    /**
     * A null room id first removes the listener from every room's set and then registers it under
     * the null key. A listener added for all rooms therefore loses any earlier per-room
     * registration.
     */
    public synchronized static void addMessageListener(IMessageListener listener, String roomId) {
        Preconditions.checkNotNull(listener, "listener cannot be null");

        if (roomId == null) {
            removeMessageListener(listener);
        }

        Map<String, Set<IMessageListener>> listenersByRoom = MessageChangeDispatcher.getInstance().messageListeners;
        Set<IMessageListener> listeners = listenersByRoom.get(roomId);
        if (listeners == null) {
            listeners = Sets.newHashSet();
            listenersByRoom.put(roomId, listeners);
        }

        listeners.add(listener);
    }

    /**
     * Removes the listener from every room's set. Sets that become empty stay in the map.
     */
    public synchronized static void removeMessageListener(IMessageListener listener) {
        Preconditions.checkNotNull(listener, "listener cannot be null");

        Map<String, Set<IMessageListener>> listeners = MessageChangeDispatcher.getInstance().messageListeners;

        for (Set<IMessageListener> iMessageListeners : listeners.values()) {
            iMessageListeners.remove(listener);
        }
    }

    /**
     * Touches only the given room's set, so registrations under other keys remain.
     */
    public synchronized static void removeMessageListenerForRoom(IMessageListener listener, String roomId) {
        Map<String, Set<IMessageListener>> listeners = MessageChangeDispatcher.getInstance().messageListeners;

        Set<IMessageListener> iMessageListeners = listeners.get(roomId);
        if (iMessageListeners != null) {
            iMessageListeners.remove(listener);
        }
    }

    /**
     * The wrapper is not put into roomCache, so it is a separate instance from the one getRoomById
     * returns for the same id.
     */
    public static ElvavoChatRoom fromCursor(Cursor c) {
        DBChatRoom dbRoom = ManagedObjectFactory.newChatRoom();

        dbRoom.loadFromCursor(c);

        return ElvavoChatRoom.wrapRoom(dbRoom);
    }

    /**
     * A static form of getTheme: the same attribute query by type, name and room id, returning the
     * first match or null.
     */
    public static String readTheme(String roomId) {
        Preconditions.checkNotNull(roomId);

        ManagedObjectContext context = new ManagedObjectContext();

        String selection = "type=? AND name=? AND extra1=?";
        String[] selectionArgs = {"room_property", ElvavoChatRoom$Property.theme.getPropertyName(), roomId};
        List attributes = context.query(ElvavoTable.Attribute, selection, selectionArgs);
        String value = null;

        if (!attributes.isEmpty()) {
            value = ((DBAttribute) attributes.get(0)).getValue();
        }

        return value;
    }
    
    public static void setCurrentRoomId(String roomId) {
        currentRoomId = roomId;
    }

    public static String getCurrentRoomId() {
        return currentRoomId;
    }

    /**
     * Finds the newest INCOMING_READ message that is not a control message, with date ties broken
     * by _id. Only the local last-read id is stored; sendDisplayedReceipt later compares it with
     * the server id to decide whether a receipt is due.
     */
    public void markLastMessageRead() {
        ManagedObjectContext context = new ManagedObjectContext();
        final String selection = "roomId=? AND status=? AND "
                                    + "type NOT IN " + IM800Message.MessageContentType.getControlMessageSelectionString();
        String[] selectionArgs = {getRoomId(), IM800Message.MessageStatus.INCOMING_READ.name()};

        List messages = context.queryOrderedLimited(ElvavoTable.ChatMessage, selection, selectionArgs, "date DESC, " + "_id DESC", "1");
        if (messages.isEmpty()) {
            return;
        }

        DBChatMessage message = (DBChatMessage) messages.get(0);
        if (message == null) {
            return;
        }

        context.attach(dbRoom);
        dbRoom.setLastReadMsgIdLocal(message.getMessageId());
        context.save();
    }

    /**
     * Returns without doing anything when the id is empty, when the connect instance throws
     * NullPointerException, when there is no channel or when the room row is missing. A receipt is
     * sent only when the local last-read id differs from the one acknowledged to the server.
     */
    public static void sendDisplayedReceipt(String roomId) {
        if(TextUtils.isEmpty(roomId)) {
            return;
        }
        ElvavoConnectImpl connect = null;
        try {
            connect = ElvavoConnectImpl.getInstance();
        } catch (NullPointerException e) {
            Log.error("sendDisplayedReceipt for " + roomId + "; e = " + e);
            return;
        }
        if (connect.getChannel() == null) {
            Log.error("sendDisplayedReceipt for " + roomId + "; channel is null ");
            return;
        }
        ManagedObjectContext context = new ManagedObjectContext();
        DBChatRoom chatRoom = ManagedObjectFactory$ChatRoom.getOrCreateRoom(roomId, false, context);
        if (chatRoom == null) {
            Log.error("Failed to send displayed receipt, cannot find room! id = " + roomId);
            return;
        }
        if(ElvavoConnectMassMarketImpl.ClientPreference.displayedReceiptDisabled.isEnabled()) {
            // Only group chats get displayed receipts when this preference is enabled
            if (chatRoom.getType() != ElvavoChatType.GROUP) {
                return;
            }
        }

        // Example: local "m5" and server "m3" sends a receipt for m5. If both are "m5", or the
        // local id is empty, only the debug line is logged.
        String lastMsgId = chatRoom.getLastReadMsgIdLocal();
        if(!TextUtils.isEmpty(lastMsgId)) {
            String lastReadMsgIdServer = chatRoom.getLastReadMsgIdServer();
            if(!lastMsgId.equals(lastReadMsgIdServer)) {
                sendDisplayedReceiptFor(lastMsgId, chatRoom, context);
                return;
            }
        }
        Log.debug("LastReadMessageId local = server, don't need to send displayed receipt");
    }

    /**
     * Nothing is done without a current user. The four arguments fill readonly=? with "0" and the
     * three type!=? with ordinals. A successful send updates lastReadMsgIdServer, so that room no
     * longer matches on the next run.
     */
    public static void resendDisplayedReceipts() {
        if(TextUtils.isEmpty(ElvavoDatabase$User.currentUser.getString()))
            return;

        // get last read message id and send displayed receipt for it
        final String selection = "readonly=? AND "
                                    + "type!=? AND type!=? AND type!=? AND "
                                    + "lastReadMsgIdLocal IS NOT NULL AND lastReadMsgIdLocal!=lastReadMsgIdServer";
        // Room types are compared by ordinal, so reordering ElvavoChatType changes which rooms
        // match. Read-only, SYSTEM_TEAM, SMS and BROADCAST_INVISIBLE rooms are excluded.
        final String[] selectionArgs = {"0", String.valueOf(ElvavoChatType.SYSTEM_TEAM.ordinal()),
                String.valueOf(ElvavoChatType.SMS.ordinal()), String.valueOf(ElvavoChatType.BROADCAST_INVISIBLE.ordinal())};

        ManagedObjectContext context = new ManagedObjectContext();
        List rooms = context.query(DBChatRoom.table, selection, selectionArgs);
        if(rooms.isEmpty()) {
            Log.info("No need to resend displayed receipt.");
            return;
        }
        for(DBChatRoom room : (List<DBChatRoom>) rooms) {
            sendDisplayedReceiptFor(room.getLastReadMsgIdLocal(), room, context);
        }
    }

    /**
     * Builds a receipt that reuses the read message's id and type. It goes to the multicast id in
     * a group, or to the sender's JID otherwise. On NO_ERROR the server last-read id is saved
     * through the caller's context, which is the context the room row was loaded into.
     */
    private static void sendDisplayedReceiptFor(String messageId, DBChatRoom chatRoom, ManagedObjectContext context) {
        final DBChatMessage message = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, context);
        if(message == null) {
            Log.error("Failed to send displayed receipt, cannot find message! id = " + messageId);
            return;
        }
        String fromJid = null;
        if(chatRoom.getType() == ElvavoChatType.GROUP) {
            fromJid = ChatConstant.getMulticastId();
        } else {
            // In a one-to-one room the receipt goes back to the message's sender, found by
            // participant row id.
            DBChatParticipant chatParticipant = (DBChatParticipant) context.findById(ElvavoTable.ChatParticipant, message.getSenderId());
            if(chatParticipant != null) {
                fromJid = chatParticipant.getJid();
            }
            // Skip native rooms whose peer is not a known Elvavo user
            if(chatRoom.getType() == ElvavoChatType.NATIVE && ManagedObjectFactory$ElvavoUser.findByJid(fromJid) == null) {
                return;
            }
        }
        if(fromJid == null) {
            Log.error("Failed to send displayed receipt, cannot find chat participant! row id = " + message.getSenderId());
            return;
        }

        // The generated id is overwritten with the read message's id, so the receipt carries the
        // same id as the message it acknowledges.
        ElvavoMessage displayedReceiptMsg = ElvavoMessage.createOutgoing(chatRoom.getRoomId(), message.getMessageType());
        displayedReceiptMsg.setMessageType(IM800Message.MessageType.normal);
        displayedReceiptMsg.getChatMessage().setMessageId(messageId);
        displayedReceiptMsg.setTo(fromJid);
        displayedReceiptMsg.addExtension(new MessageElementFactory.MessageReceipt(
                MessageElementType.DISPLAYED_RECEIPT.getName(),
                MessageElementType.DISPLAYED_RECEIPT.getNamespace(),
                messageId));

        if(chatRoom.getType() == ElvavoChatType.GROUP) {
            displayedReceiptMsg.setMessageType(IM800Message.MessageType.groupchat);
        }

        ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
        if(channel != null) {
            int ret = channel.sendMessage(displayedReceiptMsg);
            if(ret == ElvavoError.NO_ERROR.getCode()) {
                chatRoom.setLastReadMsgIdServer(messageId);
                context.save();
            }
        } else {
            Log.error("elvavoChannel is null! Cannot send displayed receipt!");
        }
    }

    /**
     * Per-message form for this wrapper. For non-group rooms the displayedReceiptDisabled
     * preference stops it entirely, while group rooms always send. Only the server last-read id
     * changes, and saveRoom persists it.
     */
    public void sendDisplayedReceiptToRoom(ElvavoMessage message) {
        if (message == null) {
            return;
        }

        String chatJid = null;
        if (getRoomType() == IM800Room.RoomType.GROUP) {
            chatJid = ChatConstant.getMulticastId();
        } else {
            chatJid = message.getFrom();
            if (ElvavoConnectMassMarketImpl.ClientPreference.displayedReceiptDisabled.isEnabled()) {
                return;
            }
            // Skip native rooms whose peer is not a known Elvavo user
            if (getRoomType() == IM800Room.RoomType.NATIVE && ManagedObjectFactory$ElvavoUser.findByJid(chatJid) == null) {
                return;
            }
        }

        ElvavoMessage displayedReceiptMsg = ElvavoMessage.createOutgoing(getRoomId(), message.getMessageType());
        displayedReceiptMsg.setMessageType(IM800Message.MessageType.normal);
        displayedReceiptMsg.getChatMessage().setMessageId(message.getMessageId());
        displayedReceiptMsg.setTo(chatJid);
        displayedReceiptMsg.addExtension(new MessageElementFactory.MessageReceipt(
                MessageElementType.DISPLAYED_RECEIPT.getName(),
                MessageElementType.DISPLAYED_RECEIPT.getNamespace(),
                message.getMessageId()));

        ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
        if (channel != null) {
            int ret = channel.sendMessage(displayedReceiptMsg);
            if(ret == ElvavoError.NO_ERROR.getCode()) {
                dbRoom.setLastReadMsgIdServer(message.getMessageId());
                saveRoom();
            }
        } else {
            Log.error("elvavoChannel is null! Cannot send displayed receipt!");
        }
    }

    /**
     * Synchronized on the room, so its sends reach the channel one at a time. It returns the
     * channel's code, or NOT_CONNECTED_SERVER when there is no channel.
     */
    protected synchronized int sendMessageToChannel(final ElvavoMessage message) {
        // A typing notice is a message with no content that carries the chat-states extension. It
        // gets no nickname, no delivery check and no warning log.
        boolean isTyping = !message.hasContent() && message.findExtension(null, "http://jabber.org/protocol/chatstates") != null;

        if (!isTyping) {
            String oldNick = ElvavoDatabase$User.profileName.getString();
            if (oldNick != null) {
                // The current profile name is written into the message's nick element, which is
                // created if missing, so the recipient sees the latest name.
                MessageElementFactory.Nick n = (MessageElementFactory.Nick) message.getElement(MessageElementType.XMPP_NICK);

                if (n == null) {
                    n = new MessageElementFactory.Nick();
                    n.setNickname(oldNick);

                    //add nick name to message
                    message.addElement(n);
                } else {
                    n.setNickname(oldNick);
                    Log.debug("The message already contains Nick element. Update the nick name only.");
                }
            }
        }

        int code;

        ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
        if (channel == null) {
            code = ElvavoError.NOT_CONNECTED_SERVER.getCode();
        } else {
            code = channel.sendMessage(message);
        }

        // Only messages carrying a server request, which dispatchMessage adds when applyAction is
        // true, are checked later. A failed send schedules nothing, because no receipt can come.
        if (message.getElement(MessageElementType.SERVER_REQUEST) != null) {
            if (code == ElvavoError.NO_ERROR.getCode()) {
                // Each checked message gets its own HandlerThread, and the thread quits right
                // after its single check runs.
                final HandlerThread handlerThread = new HandlerThread("SendMessage Receipt");
                handlerThread.start();
                ElvavoMessage.MessageElement mediaData = message.getElement(MessageElementType.EMBEDDED_DATA);
                MessageElementFactory.EmbeddedFile embeddedFile = (MessageElementFactory.EmbeddedFile) message.getElement(MessageElementType.EMBEDDED_FILE);
                String thumbnail_cid = embeddedFile == null ? "" : embeddedFile.thumbnail_cid;

                int awaitReceiptTimeInSecond = 10;

                // Example: an image whose EMBEDDED_DATA is present and whose file thumbnail_cid
                // was set from the upload's fileId waits 120 s, as does any ephemeral message; a
                // plain text message waits 10 s.
                if ((mediaData != null && !TextUtils.isEmpty(thumbnail_cid)) || message.getChatMessage().getContentType() == IM800Message.MessageContentType.ephemeral) {
                    awaitReceiptTimeInSecond = 120;
                }

                // The delay is given in milliseconds, hence the multiplication of the seconds by
                // 1000.
                new Handler(handlerThread.getLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String messageId = message.getMessageId();
                        checkDeliveryStatus(messageId);
                        handlerThread.quit();
                    }
                }, awaitReceiptTimeInSecond * 1000);
            } else {
                Log.debug("The message was failed to send. Not need to wait for receipt anyway.");
            }
        } else if (!isTyping) {
            Log.error("What kind of this message is? no need server receipt! " + message.toXml());
        }

        return code;
    }

    /**
     * Chat-state messages are sent to the primary executor and all others to the secondary one.
     * The insert runs later on that thread, so the caller gets nothing back here.
     */
    public void insertMessage(ElvavoMessage message, ElvavoChatRoom$InsertMessageCallback callback, boolean cleanReceipt) {
        boolean isTyping = message.getChatState() != null;
        ElvavoChatRoom$InsertMessageTask task = new ElvavoChatRoom$InsertMessageTask(message, callback);
        submitTask(task, isTyping);
    }

    /**
     * Inserts with the default read status, which gives INCOMING_UNREAD.
     */
    public boolean insertControlMessage(long date, IM800Message.MessageContentType type, long senderId, long version) {
        return insertControlMessageWithStatus(date, type, senderId, null, version, null);
    }

    /**
     * Returns false without writing when senderId is the invalid marker -1. Otherwise it stores
     * the control message directly, without sending it, moves the room's last message when this
     * one is the newest, and returns the save result.
     */
    boolean insertControlMessageWithStatus(long date, IM800Message.MessageContentType type, long senderId, String text, long version, ElvavoChatRoom$ControlMessageReadStatus status) {
        if (senderId == -1) {
            // invalid sender
            return false;
        }

        ManagedObjectContext context = new ManagedObjectContext();
        DBChatMessage chatMessage = (DBChatMessage) context.create(ElvavoTable.ChatMessage);
        String messageId = ElvavoMessage.generateMessageId();

        chatMessage.setMessageId(messageId);
        chatMessage.setContentType(type);
        chatMessage.setSenderId(senderId);
        chatMessage.setDate(date);
        chatMessage.setRoomId(getRoomId());
        chatMessage.setMessageType(null);
        chatMessage.setVersion(version);
        chatMessage.setContent(text);
        if (status == null) {
            status = ElvavoChatRoom$ControlMessageReadStatus.Default;
        }

        // A null status becomes Default, and Default and Unread both store INCOMING_UNREAD, so
        // only Read gives a different row.
        switch (status) {
            case Read:
                chatMessage.setStatus(IM800Message.MessageStatus.INCOMING_READ);
                break;
            case Unread:
                chatMessage.setStatus(IM800Message.MessageStatus.INCOMING_UNREAD);
                break;
            default:
                chatMessage.setStatus(IM800Message.MessageStatus.INCOMING_UNREAD);
                break;
        }

        // Example: a room last updated at 5000 and a control message dated 6000 make this message
        // the room's last message and set the update time to 6000.
        long lastUpdate = getLastUpdate().getTime();
        if (date > lastUpdate) {
            dbRoom.setLastUpdate(date);
            dbRoom.setLastMessage(messageId);
            context.attach(dbRoom);
        } else if (lastUpdate == dbRoom.getCreationDate().getTime()) {
            DBChatMessage lastMsg = ManagedObjectFactory$ChatMessage.getLatestMessage(getRoomId());
            if (lastMsg == null || lastMsg.getDate() <= date) {
                dbRoom.setLastUpdate(date);
                dbRoom.setLastMessage(messageId);
                context.attach(dbRoom);
            }
        }

        // The message is put into messageCache only when the save succeeded.
        boolean result = context.save();
        if (result) {
            Log.debug(TAG, "inserted Control Message, messageId:" + messageId + ", type:" + type.name() + ", version:" + version);

            ElvavoMessage message = ElvavoMessage.fromDatabase(chatMessage);
            ElvavoMessage.messageCache.put(chatMessage.getMessageId(), new WeakReference<>(message));
        }
        return result;
    }

    /**
     * A shut-down executor is replaced with a new single thread first, because submitting to a
     * shut-down executor throws RejectedExecutionException.
     */
    protected void submitTask(Runnable task, boolean isPrimary) {
        if (isPrimary) {
            if (primaryExecutor.isShutdown()) {
                primaryExecutor = Executors.newSingleThreadExecutor();
            }

            primaryExecutor.submit(task);
        } else {
            if (secondaryExecutor.isShutdown()) {
                secondaryExecutor = Executors.newSingleThreadExecutor();
            }

            secondaryExecutor.submit(task);
        }
    }

    /**
     * Persists the in-memory row in a fresh context. Resends and transfer failures use this to
     * store a status change.
     */
    private void saveMessage(ElvavoMessage message) {
        ManagedObjectContext context = new ManagedObjectContext();
        context.attach(message.getChatMessage());
        context.save();
    }

    /**
     * Empty ids and unknown messages are logged and ignored. The media item and SMS row are marked
     * deleted before the message itself is handled.
     */
    public void removeMessage(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            Log.debug(TAG, "Remove message, id is null!");
            return;
        }
        ManagedObjectContext context = new ManagedObjectContext();
        //delete from local db
        DBChatMessage message = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, false, context);
        if (message == null) {
            Log.debug(TAG, "Cannot find message with id " + messageId);
            return;
        }

        //Mark DBMediaItem as deleted
        DBMediaItem mediaData = ManagedObjectFactory$MediaItem.findByMessageId(messageId, context);
        if (mediaData != null) {
            mediaData.markDeleted();
        }

        //Mark DBSmsMessage as deleted
        DBSmsMessage smsMessage = ManagedObjectFactory$SmsMessage.findOrCreateSmsMessage(messageId, false, context);
        if (smsMessage != null) {
            smsMessage.markDeleted();
        }

        IM800Message.MessageStatus status = message.getStatus();
        // Messages that were never sent (INVALID, OUTGOING_DELIVERY_FAILED, OUTGOING_PROCESSING)
        // are deleted. Anything else only gets the removed flag and keeps its row; INCOMING_READ,
        // for example, becomes removed.
        if (status == IM800Message.MessageStatus.INVALID || status == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED || status == IM800Message.MessageStatus.OUTGOING_PROCESSING) {
            message.markDeleted();
        } else {
            message.setRemoved(true);
        }
        context.save();

        // The cache entry is dropped after the save, and then the room's last message is
        // recomputed because the removed one may have been it.
        ElvavoMessage.messageCache.remove(messageId);
        refreshLastMessage();
    }

    /**
     * Works on a row read into its own context. The room's lastUpdate and lastMessage follow the
     * latest message returned by getLatestMessage.
     */
    public void refreshLastMessage() {
        ManagedObjectContext context = new ManagedObjectContext();

        //refresh lastMessages and lastUpdate of DBChatRoom
        DBChatRoom room = ManagedObjectFactory$ChatRoom.getOrCreateRoom(getRoomId(), false, context);
        if (room == null) {
            return;
        }

        DBChatMessage chatMessage = ManagedObjectFactory$ChatMessage.getLatestMessage(getRoomId());
        if (chatMessage != null) {

            room.setLastUpdate(chatMessage.getDate());
            room.setLastMessage(chatMessage.getMessageId());

        } else {
            // With no messages left, lastUpdate goes back to the creation date and lastMessage is
            // cleared.
            Date date = getCreationDate();
            room.setLastUpdate(date);
            room.setLastMessage(null);
        }
        context.save();
    }

    /**
     * The same deletion as deleteMessagesWhere, followed by a last-message refresh for this room
     * only.
     */
    public void deleteMessages(String selection, String[] selectionArgs) {
        deleteMessagesWhere(selection, selectionArgs);
        refreshLastMessage();
    }

    /**
     * Static cleanup across all rooms. After the deletion every room's lastUpdate is recomputed
     * from its remaining messages, and then VACUUM reclaims file space.
     */
    public static void cleanupMessages(String selection, String[] selectionArgs) {
        deleteMessagesWhere(selection, selectionArgs);

        String messageTableName = DBChatMessage.table.name();
        String roomTableName = DBChatRoom.table.name();

        //reset room's lastUpdate to creationDate
        String sql = "UPDATE " + roomTableName + " SET lastUpdate = creationDate";
        ElvavoCursorFactory.rawQuery(sql, null);

        //only set valid lastUpdate for rooms which have messages
        sql = "SELECT date FROM "
                + messageTableName
                + " WHERE type!=? AND (removed=? OR removed IS NULL)"
                + " AND "
                + roomTableName + ".roomId = " + messageTableName + ".roomId ORDER BY date DESC";
        // The correlated subquery is ordered newest first, so as a scalar it yields the latest
        // date. Group chat property messages and removed messages are ignored. WHERE EXISTS leaves
        // rooms that have none at creationDate. Each copy of the subquery has two placeholders,
        // hence four arguments.
        String updateClause = "UPDATE " + roomTableName + " SET lastUpdate = (" + sql + ") WHERE EXISTS (" + sql + ")";
        ElvavoCursorFactory.rawQuery(updateClause, new String[]{
                IM800Message.MessageContentType.groupchat_property.name(),
                "0",
                IM800Message.MessageContentType.groupchat_property.name(),
                "0"
        });

        ElvavoCursorFactory.execSqlWithRetry("VACUUM");
    }

    /**
     * The selection is raw SQL over the message table, and its placeholders come first. Unsent and
     * incoming messages are deleted outright. Any other matching message has its SMS row deleted
     * and its media item marked deleted, and then gets removed=1.
     */
    public static void deleteMessagesWhere(String selection, String[] selectionArgs) {
        String messageTableName = DBChatMessage.table.name();
        String subquery = "SELECT messageId FROM " + messageTableName + " WHERE " + selection;

        // Example: selection "roomId=?" with {"r1"} gives {"r1", INVALID,
        // OUTGOING_DELIVERY_FAILED, OUTGOING_PROCESSING, INCOMING_UNREAD, INCOMING_READ} for the
        // five status=? of the delete.
        List<String> messageDeleteSelectionArgsList = new ArrayList<>(Arrays.asList(selectionArgs));
        messageDeleteSelectionArgsList.add(IM800Message.MessageStatus.INVALID.name());
        messageDeleteSelectionArgsList.add(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED.name());
        messageDeleteSelectionArgsList.add(IM800Message.MessageStatus.OUTGOING_PROCESSING.name());
        messageDeleteSelectionArgsList.add(IM800Message.MessageStatus.INCOMING_UNREAD.name());
        messageDeleteSelectionArgsList.add(IM800Message.MessageStatus.INCOMING_READ.name());

        String[] selectionArgsForDeleting = messageDeleteSelectionArgsList.toArray(new String[messageDeleteSelectionArgsList.size()]);

        // The shorter list fills the three status<>? that follow the subquery in the SMS, media
        // and update clauses.
        List<String> selectionArgsList = new ArrayList<>(Arrays.asList(selectionArgs));
        selectionArgsList.add(IM800Message.MessageStatus.INVALID.name());
        selectionArgsList.add(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED.name());
        selectionArgsList.add(IM800Message.MessageStatus.OUTGOING_PROCESSING.name());

        String[] selArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);

        String messageWhere = "(messageId IN (" + subquery + " )) AND (status =? OR status =? OR status =? OR status =? OR status =? )";
        ManagedObjectFactory$ChatMessage.deleteMessages(messageWhere, selectionArgsForDeleting);

        // Runs after the delete, so only messages still in the table and not in the three unsent
        // statuses lose their SMS rows; the hard-deleted messages are no longer matched.
        String smsWhere = "messageId IN (SELECT messageId FROM " + messageTableName + " WHERE " + "((messageId IN (" + subquery + " )) AND (status <>? AND status <>? AND status <>? )))";

        ManagedObjectFactory$SmsMessage.deleteSmsMessages(smsWhere, selArgs);

        String mediaItemWhere = "messageId IN (SELECT messageId FROM " + messageTableName + " WHERE " + "((messageId IN (" + subquery + " )) AND (status <>? AND status <>? AND status <>? )))";

        // Media items for the same set of messages are marked deleted through the ORM rather than
        // with a bulk delete.
        ManagedObjectContext context = new ManagedObjectContext();
        for (Object dbItem : context.query(ElvavoTable.MediaItem, mediaItemWhere, selArgs)) {
            ((ManagedObject) dbItem).markDeleted();
        }
        context.save();

        // The messages that remain matching and are not in the three unsent statuses, such as
        // OUTGOING_DELIVERED, keep their rows and are only flagged removed.
        String updateWhere = "(messageId IN (" + subquery + " )) AND (status <>? AND status <>? AND status <>? )";

        ContentValues cv = new ContentValues();
        cv.put("removed", 1);
        ManagedObjectFactory$ChatMessage.updateMessages(cv, updateWhere, selArgs);
    }

    /**
     * Returns this wrapper's own row object, so changes made through it show up in the wrapper.
     */
    public IChatRoom getChatRoom() {
        return dbRoom;
    }

    public void saveRoom() {
        ManagedObjectContext context = new ManagedObjectContext();
        context.attach(dbRoom);
        context.save();
    }

    /**
     * Group rooms get groupchat messages and every other type gets chat.
     */
    protected ElvavoMessage createMessage() {
        IM800Message.MessageType type = ElvavoChatType.GROUP.equals(getChatRoom().getType()) ? IM800Message.MessageType.groupchat : IM800Message.MessageType.chat;
        return ElvavoMessage.createOutgoing(getChatRoom().getRoomId(), type);
    }

    /**
     * Returns DC_40008_INVALID_PARAMETER when the original is missing, when both texts are empty,
     * or when the new text equals the old one. Example: "hi" replacing "hi" is refused, but an
     * empty text replacing "hello" goes ahead.
     */
    public int editMessage(String messageId, String newText) {
        ManagedObjectContext context = new ManagedObjectContext();

        //Find the message to edit from database
        DBChatMessage originalMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, context);
        if (originalMessage == null) {
            return ElvavoError.DC_40008_INVALID_PARAMETER.getCode();
        }

        boolean hasNewMessageText = !TextUtils.isEmpty(newText);
        if (hasNewMessageText == false && TextUtils.isEmpty(originalMessage.getContent())) {
            return ElvavoError.DC_40008_INVALID_PARAMETER.getCode();
        }

        if (hasNewMessageText && newText.equals(originalMessage.getContent())) {
            return ElvavoError.DC_40008_INVALID_PARAMETER.getCode();
        }

        // The draft is cleared once validation has passed, before the edit is built.
        clearMessageDraft();

        try {
            // The copy keeps the original's reply id and carries a ReplaceMessage naming the
            // original id. It is sent as a new SEND, with receipt requests.
            ElvavoMessage editMessage = prepareActionMessage(originalMessage, IM800Message.ActionStatus.EDIT);
            editMessage.setBody(newText);

            addFeatureElement(editMessage);
            editMessage.chatMessage.setReplyMessageId(originalMessage.getReplyMessageId());

            editMessage.addExtension(new MessageElementFactory.ReplaceMessage(messageId));

            return dispatchMessage(editMessage, ElvavoChatRoom$SendType.SEND, true);
        } catch (CloneNotSupportedException e) {
            return ElvavoError.INVALID_PACKET.getCode();
        }
    }

    /**
     * Returns DC_40008_INVALID_PARAMETER for an unknown id. Otherwise it sends a bodiless copy
     * carrying a RetractMessage that names the original.
     */
    public int retractMessage(String messageId) {
        ManagedObjectContext context = new ManagedObjectContext();

        //Find the message to retract from database
        DBChatMessage originalMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, context);
        if (originalMessage == null) {
            return ElvavoError.DC_40008_INVALID_PARAMETER.getCode();
        }

        clearMessageDraft();

        try {
            IM800Message.MessageContentType originalContentType = originalMessage.getContentType();

            //Temporarily treat the original message as a normal message
            originalMessage.setContentType(IM800Message.MessageContentType.normal);

            ElvavoMessage deleteMessage = prepareActionMessage(originalMessage, IM800Message.ActionStatus.DELETE);
            // The original's type is restored right after the copy is made, so only the outgoing
            // copy is marked normal.
            originalMessage.setContentType(originalContentType);

            //Delete action message does not contain the body of the target message
            deleteMessage.setBody(null);

            deleteMessage.addExtension(new MessageElementFactory.RetractMessage(messageId));
            return dispatchMessage(deleteMessage, ElvavoChatRoom$SendType.SEND, true);
        } catch (CloneNotSupportedException e) {
            return ElvavoError.INVALID_PACKET.getCode();
        }
    }

    /**
     * Clones the stored message into an outgoing action copy in OUTGOING_DELIVERING. The
     * original's nextVersionId is pointed at the copy's id; sendMessageWithOptions later follows
     * that link back to recover the original id when resending.
     */
    private ElvavoMessage prepareActionMessage(DBChatMessage message, IM800Message.ActionStatus status) throws CloneNotSupportedException {
        //Store the meta information of the original message into a new ElvavoMessage instance
        ElvavoMessage newMessage = (ElvavoMessage) ElvavoMessage.fromDatabase(message).clone();
        newMessage.setTtl(System.currentTimeMillis());
        // The copy keeps the original's date, and the 24-hour action limit is measured from it.
        // Example: original at T, edited at T+23h and resent at T+25h gives SDK_TIMEOUT.
        newMessage.chatMessage.setDate(message.getDate());
        newMessage.chatMessage.setActionStatus(status);
        newMessage.chatMessage.setDirection(IM800Message.MessageDirection.OUTGOING);
        newMessage.chatMessage.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);

        //Update the version chain of the original message
        newMessage.context.attach(message);
        message.setNextVersionId(newMessage.getMessageId());

        return newMessage;
    }

    /**
     * Sends a copy of the message into this room as a FORWARD, which gives it the current time. On
     * the copy, SMS content becomes normal, and a voicemail tag and the ELVAVO_IDENTITY extension
     * are dropped. Returns INVALID_PACKET when cloning fails.
     */
    public int forwardMessage(ElvavoMessage originMsg) {
        int ret = ElvavoError.NO_ERROR.getCode();
        try {
            ElvavoMessage msg = (ElvavoMessage) originMsg.clone();
            // The clone is moved into this room before dispatch. FORWARD then sets its date to now
            // in prepareMessage.
            msg.chatMessage.setRoomId(dbRoom.getRoomId());

            if (msg.chatMessage.getContentType() == IM800Message.MessageContentType.sms) {
                //forwarded sms is sent as a normal message
                msg.chatMessage.setContentType(IM800Message.MessageContentType.normal);

            }

            msg.chatMessage.setDirection(IM800Message.MessageDirection.OUTGOING);
            msg.chatMessage.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
            addFeatureElement(msg);

            MessageElementFactory.MessageTags tags = (MessageElementFactory.MessageTags) msg.getElement(MessageElementType.TAGS);
            // Only a tags element whose tag is "voicemail" is removed, so a forwarded voicemail
            // arrives as a plain message.
            if (tags != null && tags.getTag().equals("voicemail")) {
                msg.removeExtension(tags);
            }

            PacketExtension elvavoIndentity = msg.findExtension(MessageElementType.ELVAVO_IDENTITY.getName(), MessageElementType.ELVAVO_IDENTITY.getNamespace());
            if(elvavoIndentity != null) {
                msg.removeExtension(elvavoIndentity);
            }

            ret = sendMessageWithType(msg, ElvavoChatRoom$SendType.FORWARD);
        } catch (CloneNotSupportedException e) {
            Log.warn("ElvavoConnect", e.getMessage(), e);

            ret = ElvavoError.INVALID_PACKET.getCode();
        }
        return ret;
    }

    /**
     * Sends an existing message through the resend path of sendMessageWithOptions, with no
     * listener and no change to its date.
     */
    public int sendMessage(ElvavoMessage message) {
        return sendMessageWithListener(message, false, null);
    }

    public int sendMessageWithListener(ElvavoMessage message, boolean cleanReceipt, final ProgressListener listener) {
        return sendMessageWithOptions(message, cleanReceipt, listener, false);
    }

    /**
     * Returns UNKNOWN for null and ephemeral messages. It saves the message as delivering with
     * auto-resend allowed. Media without an uploaded URL is uploaded first and NO_ERROR only means
     * it was queued; anything else is resent directly.
     */
    public int sendMessageWithOptions(ElvavoMessage initialMessage, boolean cleanReceipt, final ProgressListener internalListener, boolean reposition) {
        if (initialMessage == null) {
            return ElvavoError.UNKNOWN.getCode();
        }

        if (initialMessage.getContentType() == IM800Message.MessageContentType.ephemeral) {
            return ElvavoError.UNKNOWN.getCode();
        }

        boolean isIdleAction = false;
        IM800Message.ActionStatus actionInAction = initialMessage.getChatMessage().getActionStatus();

        if (IM800Message.ActionStatus.IDLE != actionInAction) {
            //Action messages that are older than a day (24 hours) are no longer allowed to be sent
            if (initialMessage.getChatMessage().getDate() + ACTION_TIMEOUT_MILLIS < System.currentTimeMillis()) {
                Log.error("Resend failed. Error timeout fro Action Messages");
                return ElvavoError.SDK_TIMEOUT.getCode();
            }

            // The previous version is the message whose nextVersionId equals this id, as set by
            // prepareActionMessage. Without it no Replace or Retract element can be built.
            String messageId = TextUtils.isEmpty(initialMessage.getMessageId()) ? null :
                    ManagedObjectFactory$ChatMessage.findMessageIdByNextVersionId(initialMessage.getMessageId());
            if (TextUtils.isEmpty(messageId)) {
                Log.error("Resend failed. Unknown Previous Message ID.");
                return ElvavoError.DC_40008_INVALID_PARAMETER.getCode();
            }

            switch (actionInAction) {
                case EDIT:
                    initialMessage.addExtension(new MessageElementFactory.ReplaceMessage(messageId));
                    break;
                case DELETE:
                    initialMessage.addExtension(new MessageElementFactory.RetractMessage(messageId));
                    break;
                default:
                    break;
            }
        } else {
            isIdleAction = true;
        }

        // Feature flags are merged again because a stored message may not carry the current set.
        addFeatureElement(initialMessage);

        ManagedObjectContext context = new ManagedObjectContext();

        // With reposition the message moves to the current time before it is saved, so it sorts as
        // the newest.
        if(reposition) {
            //update time and save db
            initialMessage.getChatMessage().setDate(System.currentTimeMillis());
        }
        initialMessage.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
        // notifyTransferFailed may clear this flag again when the file is gone or the upload was
        // cancelled.
        initialMessage.getChatMessage().setAllowAutoResend(true);
        context.attach(initialMessage.getChatMessage());
        context.save();

        final ElvavoMessage outMessage = initialMessage;

        MessageElementFactory.EmbeddedData data = outMessage.getEmbeddedData();
        MessageElementFactory.EmbeddedFile embeddedFile = outMessage.getEmbeddedFile();
        // Media whose EmbeddedFile already has a URL was uploaded before and needs only a resend.
        // Without a URL the local file must be uploaded again.
        if (ElvavoMessage.isMediaType(outMessage.getContentType()) && (embeddedFile == null || TextUtils.isEmpty(embeddedFile.getUrl()))) {
            //media type message
            final String path = outMessage.getMediaPath();
            final Date startTime = new Date();
            UploadItem uploadItem = null;
            try {
                if (!TextUtils.isEmpty(path)) {
                    uploadItem = UploadItem.fromPath(path);
                }

            } catch (FileNotFoundException e) {

            }
            // An empty path or a missing file leaves uploadItem null, which is reported through
            // notifyTransferFailed and returns UNKNOWN.
            if (uploadItem == null) {
                Log.error(TAG, "Resend failed! Cannot Resolve File!");
                notifyTransferFailed(-1, path, internalListener, outMessage);
                return ElvavoError.UNKNOWN.getCode();
            }

            final UploadItem resolvedItem = uploadItem;
            ChatRoomMediaUploadManager.getInstance().enqueueMessageUpload(outMessage, resolvedItem,
                    new _ProgressListener() {
                        @Override
                        public void onStart(UploadItem item, long length) {
                        }

                        @Override
                        public void onError(int reason, UploadItem item) {
                            notifyTransferFailed(-1, path, internalListener, outMessage);
                        }

                        @Override
                        public void onProgress(long transferred) {
                            notifyTransferProgress(internalListener, transferred);
                        }

                        @Override
                        public void onComplete(int statusCode, String url, UploadItem item, Map<String, String> nameValues) {
                            handleTransferFinished(outMessage, outMessage.getContentType(), internalListener, startTime, statusCode, url, resolvedItem, nameValues);
                        }

                    });
            return ElvavoError.NO_ERROR.getCode();

        } else {
            // isIdleAction becomes applyAction, so action resends get no receipt requests added by
            // dispatchMessage.
            return dispatchMessage(outMessage, ElvavoChatRoom$SendType.RESEND, isIdleAction);
        }
    }

    /**
     * Maps the content type to at most one sharing flag, and file gets none. Group messages with a
     * body also get MUC_TEXT. The flags are merged into the message's existing feature element.
     */
    private void addFeatureElement(ElvavoMessage message) {
        IM800Message.MessageContentType type = message.getContentType();

        List<Integer> features = Lists.newArrayList();
        switch (type) {
            case location:
                features.add(ChatFeatureType.SHARING_LOCATION.getValue());
                break;
            case file:
                break;
            case audio:
                features.add(ChatFeatureType.SHARING_AUDIO.getValue());
                break;
            case image:
            case groupchat_image:
                features.add(ChatFeatureType.SHARING_IMAGE.getValue());

                break;
            case video:
                features.add(ChatFeatureType.SHARING_VIDEO.getValue());
                break;

            case sticker:
                features.add(ChatFeatureType.SHARING_STICKER.getValue());
                break;

            case voice_sticker:
                features.add(ChatFeatureType.SHARING_VOICESTICKER.getValue());
                break;

            case animation:
                features.add(ChatFeatureType.SHARING_ANIMATION.getValue());
                break;

            case youtube:
                features.add(ChatFeatureType.SHARING_YOUTUBE.getValue());
                break;

            case youku:
                features.add(ChatFeatureType.SHARING_YOUKU.getValue());
                break;

            case ephemeral:
                features.add(ChatFeatureType.EPHEMERAL.getValue());
                break;
            case itunes:
                features.add(ChatFeatureType.SHARING_ITUNES.getValue());
                break;
            case zalnomex:
                features.add(ChatFeatureType.SHARING_ZALNOMEX.getValue());
                break;
            default:
                break;
        }

        // Example: an image with a caption in a group yields SHARING_IMAGE and MUC_TEXT, while the
        // same message in a one-to-one room yields SHARING_IMAGE alone.
        if(!TextUtils.isEmpty(message.getBody()) && ElvavoChatType.GROUP.equals(getChatRoom().getType())) {
            features.add(ChatFeatureType.MUC_TEXT.getValue());
        }

        ElvavoMessage.MessageElement feature = new MessageElementFactory.Feature(Ints.toArray(features));
        message.mergeFeature(feature);
    }

    /**
     * Addresses the message to the first member who is not the current user. With none, it logs
     * and leaves the recipient unset.
     */
    protected void assignRecipient(ElvavoMessage message) {
        ElvavoChatMember recipient = null;
        for (ElvavoChatMember chatMember : getMembers()) {
            if (chatMember.isCurrentUser()) {
                continue;
            }

            recipient = chatMember;
            break;
        }

        if (recipient == null) {
            Log.wtf(TAG, "CANNOT FIND a recipient in this room");
            return;
        }

        message.setTo(recipient.getJid());
    }

    /**
     * Sets the recipient, adjusts the date by send type, and then sets type chat and direction
     * outgoing in this class.
     */
    protected void prepareMessage(ElvavoMessage message, ElvavoChatRoom$SendType sendType) {
        assignRecipient(message);

        switch (sendType) {
            case RESEND:
                if (IM800Message.ActionStatus.IDLE == message.chatMessage.getActionStatus()) {
                    message.chatMessage.setDate(System.currentTimeMillis());
                } else {
                    // The original is looked up by its nextVersionId, and the action is re-dated
                    // only while the original has not been confirmed.
                    DBChatMessage chatMessage = ManagedObjectFactory$ChatMessage.findByNextVersionId(message.chatMessage.getMessageId(), message.context);
                    if (chatMessage != null
                            // If message is already delivered and resend twice, delivery report time could be updated couple times.
                            && chatMessage.getStatus() != IM800Message.MessageStatus.OUTGOING_CLIENT_RECEIVED
                            && chatMessage.getStatus() != IM800Message.MessageStatus.OUTGOING_DELIVERED
                            && chatMessage.getStatus() != IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED) {
                        message.chatMessage.setDate(System.currentTimeMillis());
                    }
                }
                break;
            // Forward message should put in latest chat and need to be different from original message.
            case FORWARD:
                message.chatMessage.setDate(System.currentTimeMillis());
                break;
            default:
                break;
        }
        message.setMessageType(IM800Message.MessageType.chat);
        message.getChatMessage().setDirection(IM800Message.MessageDirection.OUTGOING);
    }

    /**
     * This deprecated chain ends in sendComposedTextMessage with the missing geo, tag and dbBody
     * passed as null.
     */
    @Deprecated
    public int sendTextMessage(String text) {
        return sendGeoTextMessage(text, null, null);
    }

    @Deprecated
    public int sendGeoTextMessage(String text, Double latitude, Double longitude) {
        return sendTaggedGeoTextMessage(text, latitude, longitude, null);
    }

    @Deprecated
    public int sendTaggedGeoTextMessage(String text, Double latitude, Double longitude, String tag) {
        return sendComposedTextMessage(text, latitude, longitude, tag, null);
    }

    /**
     * Clears the draft first. Geo is added only when both coordinates are given, and the tag goes
     * into a TAGS element. A null text in a group room returns UNKNOWN, even though the draft was
     * already cleared.
     */
    public int sendComposedTextMessage(final String text, Double typeCastedLat, Double typeCastedLong, String tag, String dbBody) {
        clearMessageDraft();

        ElvavoMessage message = createMessage();
        message.setBody(text);
        message.setContentType(IM800Message.MessageContentType.normal);

        if (typeCastedLat != null && typeCastedLong != null) {
            MessageElementFactory.GeoLocation geo = new MessageElementFactory.GeoLocation(typeCastedLat, typeCastedLong);
            message.addElement(geo);
        }

        if (tag != null) {
            // An existing TAGS element is reused, otherwise a new one is built before the tag is
            // appended.
            MessageElementFactory.MessageTags tagObj = (MessageElementFactory.MessageTags) message.getElement(MessageElementType.TAGS);
            if (tagObj == null) {
                tagObj = new MessageElementFactory.MessageTags(MessageElementType.TAGS.getName(), MessageElementType.TAGS.getNamespace());
            }

            tagObj.addTag(tag);
            message.addElement(tagObj);
        }

        if (dbBody != null) {
            message.setDbBody(dbBody);
        }

        if (ElvavoChatType.GROUP.equals(getChatRoom().getType()) && text == null) {
            Log.error(TAG, "CANNOT send null message in group chat");

            return ElvavoError.UNKNOWN.getCode();
        }

        return sendMessageNow(message);
    }

    /**
     * Sends as SEND with receipt requests: the message is inserted first and goes out from the
     * insert callback.
     */
    protected int sendMessageNow(ElvavoMessage message) {
        return dispatchMessage(message, ElvavoChatRoom$SendType.SEND, true);
    }

    protected int sendMessageWithType(ElvavoMessage message, ElvavoChatRoom$SendType sendType) {
        return dispatchMessage(message, sendType, true);
    }

    /**
     * Prepares and marks the message as delivering. With applyAction it adds receipt requests: a
     * client request except in SMS and group rooms, and a server request always.
     */
    protected int dispatchMessage(ElvavoMessage message, ElvavoChatRoom$SendType sendType, boolean applyAction) {
        prepareMessage(message, sendType);
        message.updateStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);

        if (applyAction) {
            switch (getChatRoom().getType()) {
                case SMS:
                case GROUP:
                    // no client receipt requested for SMS and group rooms
                    break;

                default:
                    message.addClientRequest();
                    break;
            }
            // A server receipt is requested for every room type. Without it, sendMessageToChannel
            // never schedules checkDeliveryStatus.
            message.addServerRequest();
        }

        int code = ElvavoError.NO_ERROR.getCode();
        // Only RESEND returns the channel's real code. For other send types NO_ERROR is returned
        // before the send runs, and the callback's result is discarded.
        if (sendType == ElvavoChatRoom$SendType.RESEND) {
            code = sendMessageToChannel(message);

            // The resend saved it as delivering before the send; the server's receipt may have
            // moved it on by now (MessageListener.processReceipt), so only a failure is set here.
            if (ElvavoError.NO_ERROR.getCode() != code) {
                message.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
                Log.error("ElvavoChatRoom", "[sendMessage] Message delivery failure - fail to sendElvavoMessage:" + code);
            }

            saveMessage(message);
        } else {
            insertMessage(message, new ElvavoChatRoom$InsertMessageCallback() {
                @Override
                public void run() {
                    sendMessageToChannel(getMessage());
                }
            }, false);
        }

        return code;
    }

    /**
     * applyAction is false, so a chat state carries no receipt requests and no delivery check is
     * scheduled. As a chat-state message it is inserted on the primary executor.
     */
    public int sendState(ElvavoMessage.MessageState state) {
        ElvavoMessage message = createMessage();
        message.addState(state);

        return dispatchMessage(message, ElvavoChatRoom$SendType.SEND, false);
    }

    /**
     * Deprecated; it forwards with no geo or tag.
     */
    @Deprecated
    public int sendEphemeralImage(String data, int maxAge) {
        return sendEphemeralImageWithGeo(data, maxAge, null, null, null);
    }

    /**
     * Sends the image data inline in EMBEDDED_DATA with the EPHEMERAL feature and an Ephemeral
     * extension carrying maxAge. sendMessageWithOptions refuses ephemeral messages, so they cannot
     * be resent through it.
     */
    public int sendEphemeralImageWithGeo(String imageData, int maxAge, Double typeCastedLat, Double typeCastedLong, String tag) {
        ElvavoMessage message = createMessage();

        message.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
        message.setFrom(ElvavoDatabase$User.currentUser.getString());
        message.setContentType(IM800Message.MessageContentType.ephemeral);
        message.getChatMessage().setRoomId(getChatRoom().getRoomId());
        MessageElementFactory.EmbeddedData data = new MessageElementFactory.EmbeddedData();
        String tempId = "tempId";
        data.setCid(tempId);
        data.setMaxAge("86400");
        data.setType("image/jpeg");
        data.data = imageData;
        message.addElement(data);

        int[] featureArray = {ChatFeatureType.EPHEMERAL.getValue()};
        ElvavoMessage.MessageElement feature = new MessageElementFactory.Feature(featureArray);
        message.mergeFeature(feature);

        MessageElementFactory.Ephemeral ephemeral = new MessageElementFactory.Ephemeral(maxAge);
        message.addExtension(ephemeral);

        if (typeCastedLat != null && typeCastedLong != null) {
            MessageElementFactory.GeoLocation geo = new MessageElementFactory.GeoLocation(typeCastedLat, typeCastedLong);
            message.addElement(geo);
        }

        if (tag != null) {
            MessageElementFactory.MessageTags tagObj = new MessageElementFactory.MessageTags(tag);
            message.addElement(tagObj);
        }

        return sendMessageNow(message);
    }

    /**
     * Marks the message failed, saves it and tells the listener. The transfer status code is only
     * logged and passed on to the listener.
     */
    void notifyTransferFailed(int statusCode, String filePath, ProgressListener listener, ElvavoMessage outMessage) {
        Log.debug(TAG, "transferFailed code " + statusCode);
        outMessage.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);

        File imgFile = null;

        if (!TextUtils.isEmpty(filePath)) {
            imgFile = new File(filePath);
        }

        // Example: a cancelled upload, an empty path or a deleted file disables auto-resend. A
        // failure with the file still present leaves auto-resend on.
        if (ChatRoomMediaUploadManager.getInstance().isCancelled(outMessage.getMessageId()) || imgFile == null || !imgFile.exists()) {
            Log.error(TAG, "Missing Image File Path In Message: " + outMessage);

            //Force Resend Failed - Do Not Auto Resend
            outMessage.getChatMessage().setAllowAutoResend(false);
        }

        saveMessage(outMessage);
        if (listener != null) {
            listener.onError(statusCode, filePath);
        }
    }

    void notifyTransferProgress(ProgressListener listener, long transferred) {
        Log.debug(TAG, "transferred:" + transferred);
        if (listener != null) {
            listener.onProgress(transferred);
        }
    }

    /**
     * Runs after an upload completes. It caches the file and a thumbnail, fills the EmbeddedFile
     * from the upload result, copies it into the media item, saves the message and resends it. Any
     * exception ends in notifyTransferFailed.
     */
    void handleTransferFinished(ElvavoMessage outMessage, IM800Message.MessageContentType contentType, ProgressListener listener, Date startTime, int statusCode, String url, UploadItem uploadItem, Map<String, String> nameValues) {
        String fileId = nameValues.get("fileId");
        String expires = nameValues.get("expires");
        Log.debug(TAG, "transferFinished code " + statusCode + " fileId " + fileId + " expires" + expires);
        Log.debug(TAG, "download url:" + url);

        try {
            MessageElementFactory.EmbeddedFile embeddedFile = outMessage.getEmbeddedFile();
            // An EmbeddedFile already on the message is filled in place, and only a new one is
            // added, so the message never carries two.
            boolean addEmbeddedFile = embeddedFile == null;
            if (embeddedFile == null) {
                embeddedFile = new MessageElementFactory.EmbeddedFile();
            }

            embeddedFile.name = uploadItem.getName();
            embeddedFile.mimeType = ElvavoMessage.getMimeType(contentType);

            //Begin - Embedded data generation
            if (contentType != null) {
                IFileManageProvider fileManageProvider = ProviderManager.getInstance().getFileManageProvider();
                IMediaCacheProvider cacheProvider = ProviderManager.getInstance().getMediaCacheProvider();
                IMediaThumbnailProvider thumbnailProvider = ProviderManager.getInstance().getMediaThumbnailProvider();

                if (cacheProvider != null && fileManageProvider != null && thumbnailProvider != null) {
                    //Update cached entries
                    if (contentType == IM800Message.MessageContentType.image) {
                        // The uploaded image is stored under the download URL's cache key, so a
                        // later download of that URL finds the local copy.
                        String downloadedStoreKey = cacheProvider.getCacheKey(Uri.parse(url));

                        if (cacheProvider.getCacheFile(downloadedStoreKey) == null) {
                            File downloadFile = new File(uploadItem.getPath());
                            cacheProvider.storeFile(downloadFile, downloadedStoreKey);
                        }
                    }

                    // The thumbnail key is the URL key plus ".thumb", and the thumbnail is built
                    // only when no cached copy exists.
                    String storeKey = cacheProvider.getCacheKey(Uri.parse(url)) + ".thumb";
                    if (cacheProvider.getCacheFile(storeKey) == null) {
                        Bitmap embeddedThumb = null;
                        File thumbFile = new File(uploadItem.getPath());

                        switch (contentType) {
                            case image:
                                try {
                                    embeddedThumb = thumbnailProvider.createThumbnail(thumbFile, false, false);

                                } catch (Exception e) {
                                    Log.info(TAG, e.toString(), e);
                                    embeddedThumb = null;
                                }
                                break;
                            case video:
                                try {
                                    Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(thumbFile.getAbsolutePath(), 1);
                                    embeddedThumb = thumbnailProvider.scaleThumbnail(videoThumb, false);

                                    // When scaling succeeds, the larger frame is recycled; when it
                                    // returns null, the raw frame is used as the thumbnail.
                                    if (embeddedThumb != null) {
                                        videoThumb.recycle();
                                    } else {
                                        embeddedThumb = videoThumb;
                                    }
                                } catch (Exception e) {
                                    Log.info(TAG, e.toString(), e);
                                    embeddedThumb = null;
                                }
                                break;
                            default:
                                embeddedThumb = null;
                                break;
                        }

                        if (embeddedThumb != null) {
                            Log.debug(TAG, "Build a thumbnail file for " + url);

                            try {
                                // Thumbnail caching failures are logged and do not stop the send.
                                cacheProvider.storeFile(ElvavoConnectImpl.getInstance().getFileManager().saveBitmap(embeddedThumb, 900), storeKey);

                            } catch (Exception e) {
                                Log.info(TAG, e.toString(), e);
                            }
                        }
                    }
                }
            }

            //End - Embedded data generation

            embeddedFile.thumbnail_cid = fileId;
            // thumbnail_cid is set from the server's fileId just above. sendMessageToChannel
            // checks that field when it picks the 120-second receipt wait.
            embeddedFile.size = uploadItem.getSize();
            embeddedFile.date = startTime.toGMTString();
            embeddedFile.expiration = expires;
            embeddedFile.url = url;
            Log.debug(TAG, "embeddedFile:" + embeddedFile.toXML());
            if (addEmbeddedFile) {
                outMessage.addElement(embeddedFile);
            }

            DBMediaItem mediaItem = outMessage.getMediaItem();
            // A missing media item or an empty URL fails the send, even though the EmbeddedFile
            // was already filled in.
            if (mediaItem == null || TextUtils.isEmpty(url)) {
                Log.error("DBMediaItem/DownloadUrl is null! Return from MediaTransferFinished!");
                notifyTransferFailed(-1, uploadItem.getPath(), listener, outMessage);
                return;
            }

            mediaItem.copyFrom(embeddedFile);

            MessageElementFactory.EmbeddedData mediaData = outMessage.getEmbeddedData();
            if (mediaData != null) {
                // The placeholder cid "tempId" set by getOrCreateEmbeddedData is replaced with the
                // server's fileId.
                mediaData.setCid(fileId);
            }

            ManagedObjectContext context = new ManagedObjectContext();
            outMessage.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
            outMessage.insertToDb();
            context.attach(outMessage.getChatMessage());
            context.save();

            // Sent as RESEND because the row already exists: the send is immediate and is not
            // inserted again.
            sendMessageWithType(outMessage, ElvavoChatRoom$SendType.RESEND);
            if (listener != null) {
                listener.onComplete(statusCode, url, uploadItem.getPath(), nameValues);
            }
        } catch (Exception e) {
            Log.warn("ElvavoConnect MediaTransferFinished", e.getMessage(), e);
            notifyTransferFailed(-1, uploadItem.getPath(), listener, outMessage);
        }
    }

    /**
     * A null file is logged and ignored before the deprecated call chain continues.
     */
    @Deprecated
    public void sendImage(File imageFile, String text, final ProgressListener listener, String dbBody, Double typeCastedLat, Double typeCastedLong, String tag) {
        if (imageFile == null) {
            Log.error(TAG, "Cannot send null image");
            return;
        }

        sendImageWithMime(imageFile, text, listener, dbBody, typeCastedLat, typeCastedLong, tag, null);
    }

    @Deprecated
    public void sendImageWithMime(File imageFile, String text, final ProgressListener listener, String dbBody, Double typeCastedLat, Double typeCastedLong, String tag, String messageId) {
        sendImageWithType(imageFile, text, listener, dbBody, typeCastedLat, typeCastedLong, tag, messageId, "image/jpeg");
    }

    /**
     * When the file cannot be opened, only a warning is logged and no message is created.
     */
    public void sendImageWithType(File imageFile, String text, final ProgressListener listener, String dbBody, Double typeCastedLat, Double typeCastedLong, String tag, String messageId, String mimeType) {
        UploadItem uploadItem;

        try {
            uploadItem = UploadItem.fromFile(imageFile);
            uploadItem.setMimeType(mimeType);

        } catch (FileNotFoundException e) {
            Log.warn(TAG, "cannot send image.", e);
            return;
        }

        sendUploadItem(uploadItem, -1.0F, false, false, null, text, IM800Message.MessageContentType.image, dbBody, typeCastedLat, typeCastedLong, listener, tag, messageId, null, null, null, null);
    }

    /**
     * Applies the mime type to the item and sends it as a video with the given bitmap as its
     * thumbnail.
     */
    public void sendVideoItem(UploadItem uploadItem, Bitmap imageFile, float duration,
                              boolean allowCompress, boolean isVoicemail, ProgressListener listener,
                              String text, Double typeCastedLat, Double typeCastedLong, String tag,
                              String dbBody, String mimeType) {

        uploadItem.setMimeType(mimeType);
        sendUploadItem(uploadItem, duration, allowCompress, isVoicemail, imageFile, null,
                IM800Message.MessageContentType.video, text, typeCastedLat, typeCastedLong, listener, tag, null, dbBody, null, null, null);
    }

    @Deprecated
    public void sendVideoItemWithMime(UploadItem uploadItem, Bitmap imageFile, float duration, boolean allowCompress, boolean isVoicemail, ProgressListener listener, String text, Double typeCastedLat, Double typeCastedLong, String tag, String dbBody) {
        sendVideoItem(uploadItem, imageFile, duration, allowCompress, isVoicemail, listener, text, typeCastedLat, typeCastedLong, tag, dbBody, "video/mp4");
    }

    /**
     * A non-null messageId makes sendUploadItem fill that stored message, for example one from
     * createPendingVideoMessage, instead of creating a new one.
     */
    public void sendVideo(File videoFile, Bitmap image, float duration, boolean allowCompress, boolean isVoicemail, final ProgressListener listener, String text, Double typeCastedLat, Double typeCastedLong, String tag, String messageId, String dbBody, String mimeType) {
        UploadItem uploadItem;

        try {
            uploadItem = UploadItem.fromFile(videoFile);

            // The name gets a ".mp4" suffix when it lacks one, and the mime type is applied only
            // in that case.
            if (!uploadItem.getName().endsWith(".mp4")) {
                uploadItem.setName(uploadItem.getName() + ".mp4");
                uploadItem.setMimeType(mimeType);
            }

        } catch (FileNotFoundException e) {
            Log.warn(TAG, "sendVideo Failed", e);
            return;
        }

        sendUploadItem(uploadItem, duration, allowCompress, isVoicemail, image, null, IM800Message.MessageContentType.video, text, typeCastedLat, typeCastedLong, listener, tag, messageId, dbBody, null, null, null);
    }

    /**
     * Stores an outgoing video message whose file is not ready yet (it is still being compressed):
     * the thumbnail and caption only, status delivering. sendVideo with the returned id later
     * attaches and uploads the file. Returns null when the message could not be stored.
     */
    public String createPendingVideoMessage(Bitmap thumbnail, String caption) {
        ElvavoMessage message = createMessage();
        if (!TextUtils.isEmpty(caption)) {
            message.setBody(caption);
        }
        MessageElementFactory.EmbeddedFile embeddedFile = new MessageElementFactory.EmbeddedFile();
        embeddedFile.mimeType = "video/mp4";
        message.addExtension(embeddedFile);
        attachMedia(thumbnail, null, IM800Message.MessageContentType.video, message, false, null, null, null, 0);
        message.updateStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
        assignRecipient(message);
        return message.insertToDb() ? message.getMessageId() : null;
    }

    /**
     * Deprecated; it forwards to sendAudio with "audio/mp4a-latm" as the mime type.
     */
    @Deprecated
    public void sendAudioWithMime(File audioFile, float duration, boolean isVoicemail, ProgressListener listener, String text, Double typeCastedLat, Double typeCastedLong, String tag, String dbBody) {
        sendAudio(audioFile, duration, isVoicemail, listener, text, typeCastedLat, typeCastedLong, tag, dbBody, "audio/mp4a-latm");
    }

    /**
     * Audio carries no thumbnail, so both image arguments are null and compression is off.
     */
    public void sendAudio(File audioFile, float duration, boolean isVoicemail, final ProgressListener listener, String text, Double typeCastedLat, Double typeCastedLong, String tag, String dbBody, String mimeType) {
        UploadItem uploadItem;

        try {
            uploadItem = UploadItem.fromFile(audioFile);
            uploadItem.setMimeType(mimeType);

        } catch (FileNotFoundException e) {
            Log.warn(TAG, "sendAudio Failed", e);
            return;
        }

        sendUploadItem(uploadItem, duration, false, isVoicemail, null, null,
                IM800Message.MessageContentType.audio, text, typeCastedLat, typeCastedLong, listener, tag, null, dbBody, null, null, null);
    }

    /**
     * A missing file is logged and nothing is sent. The thumbnail, if given, becomes embedded data
     * through attachMedia.
     */
    public void sendFile(File file, Bitmap thumbnail, ProgressListener listener, String text, Double lat, Double lng, String tag, String dbBody, String mimeType, float duration, String title, String subTitle, String album) {
        UploadItem uploadItem;

        try {
            uploadItem = UploadItem.fromFile(file);
            uploadItem.setMimeType(mimeType);
        } catch (FileNotFoundException x) {
            Log.warn(TAG, "Send file failed!", x);
            return;
        }

        sendUploadItem(uploadItem, duration, false, false, thumbnail, null, IM800Message.MessageContentType.file, text, lat, lng, listener, tag, null, dbBody, title, subTitle, album);
    }

    /**
     * Adds the geo element, the feature flags, the inline thumbnail and the voicemail tag for the
     * content type, then sets direction, sender, type, room and media path.
     */
    public void attachMedia(Bitmap imageBitmap, String imageData, IM800Message.MessageContentType contentType, ElvavoMessage message, boolean isVoicemail, Double typeCastedLat, Double typeCastedLong, String mediaPath, long size) {
        if (typeCastedLat != null && typeCastedLong != null) {
            MessageElementFactory.GeoLocation geo = new MessageElementFactory.GeoLocation(typeCastedLat, typeCastedLong);
            message.addElement(geo);
        }

        String mimeType = null;

        switch (contentType) {
            case image:
            case groupchat_image:
                int[] featureArray = {ChatFeatureType.SHARING_IMAGE.getValue()};
                ElvavoMessage.MessageElement feature = new MessageElementFactory.Feature(featureArray);
                message.mergeFeature(feature);

                //Default MIME Type
                mimeType = "image/jpeg";
            // The image case falls through to here with mimeType already set, which skips the
            // video feature and default. Images and videos then share the embedded-data code
            // below.
            case video:
                if (mimeType == null) {
                    featureArray = new int[]{ChatFeatureType.SHARING_VIDEO.getValue()};
                    feature = new MessageElementFactory.Feature(featureArray);
                    message.mergeFeature(feature);

                    //Default MIME Type
                    mimeType = "video/mp4";
                }

                MessageElementFactory.EmbeddedData embeddedData = getOrCreateEmbeddedData(message, size);
                embeddedData.setType(mimeType);
                if (imageData != null) {
                    embeddedData.data = imageData;
                } else {
                    // Without ready-made data the bitmap is encoded as JPEG.
                    embeddedData.data = TransferImageUtils.encodeBitmap(imageBitmap, Bitmap.CompressFormat.JPEG, 60);
                }

                if (isVoicemail) {
                    MessageElementFactory.MessageTags tag = new MessageElementFactory.MessageTags(MessageElementType.TAGS.getName(), MessageElementType.TAGS.getNamespace());
                    tag.setTag("voicemail");
                    message.addElement(tag);
                }
                break;
            case audio:
                featureArray = new int[]{ChatFeatureType.SHARING_AUDIO.getValue()};
                feature = new MessageElementFactory.Feature(featureArray);
                message.mergeFeature(feature);

                if (isVoicemail) {
                    MessageElementFactory.MessageTags tag = new MessageElementFactory.MessageTags(MessageElementType.TAGS.getName(), MessageElementType.TAGS.getNamespace());
                    tag.setTag("voicemail");
                    message.addElement(tag);
                }
                break;
            case file:
                // A file gets embedded data only when there is a thumbnail, either as given data
                // or as an encoded bitmap, and that data is typed application/octet-stream.
                if (TextUtils.isEmpty(imageData)) {
                    imageData = (imageBitmap != null ? TransferImageUtils.encodeBitmap(imageBitmap, Bitmap.CompressFormat.JPEG, 60) : null);
                }

                if (!TextUtils.isEmpty(imageData)) {
                    MessageElementFactory.EmbeddedData embeddedData2 = getOrCreateEmbeddedData(message, size);
                    embeddedData2.data = imageData;
                    embeddedData2.setType("application/octet-stream");
                }
                break;
            default:
                break;
        }

        message.getChatMessage().setDirection(IM800Message.MessageDirection.OUTGOING);
        message.setFrom(ElvavoDatabase$User.currentUser.getString());
        message.setContentType(contentType);
        message.getChatMessage().setRoomId(getChatRoom().getRoomId());
        message.setMediaPath(mediaPath);
    }

    /**
     * Reuses or adds the EMBEDDED_DATA element. It always resets cid to "tempId", which
     * handleTransferFinished later replaces with the server's fileId.
     */
    private MessageElementFactory.EmbeddedData getOrCreateEmbeddedData(ElvavoMessage message, long size) {
        MessageElementFactory.EmbeddedData embeddedData = message.getEmbeddedData();
        if (embeddedData == null) {
            embeddedData = new MessageElementFactory.EmbeddedData();
            message.addElement(embeddedData);
        }

        embeddedData.setCid("tempId");
        embeddedData.setMaxAge("86400");
        embeddedData.setFileSize(size);
        return embeddedData;
    }

    /**
     * Builds or reloads a media message, stores it, and uploads the file from the insert callback.
     * handleTransferFinished does the final send. A messageId that matches no stored message
     * returns without doing anything.
     */
    protected void sendUploadItem(final UploadItem uploadItem, float duration, boolean allowCompress, boolean isVoicemail, Bitmap imageFile, String imageData, final IM800Message.MessageContentType contentType, String text,
                                  Double typeCastedLat, Double typeCastedLong, final ProgressListener listener, String tag, String messageId, String dbBody,
                                  String title, String subTitle, String album) {
        Preconditions.checkNotNull(uploadItem);

        ElvavoMessage message;
        if(messageId == null) {
            message = createMessage();
        } else {
            DBChatMessage chatMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, new ManagedObjectContext());
            if (chatMessage == null) {
                return;
            }
            message = ElvavoMessage.fromDatabase(chatMessage);
            MessageElementFactory.EmbeddedFile embeddedFile = message.getEmbeddedFile();
            // The stored placeholder EmbeddedFile is removed, because a new one describing the
            // real file is added below.
            message.removeExtension(embeddedFile);
        }

        if (!TextUtils.isEmpty(text)) {
            message.setBody(text);
        }

        if (tag != null) {
            MessageElementFactory.MessageTags tagObj = new MessageElementFactory.MessageTags(tag);
            message.addElement(tagObj);
        }

        if (dbBody != null) {
            message.setDbBody(dbBody);
        }

        // With no mime type, the classification provider decides from the file path, or
        // application/octet-stream is used when there is no provider.
        String type = uploadItem.getMimeType();
        if (TextUtils.isEmpty(type)) {
            if (ProviderManager.getInstance().getFileShareClassificationProvider() != null) {
                type = ProviderManager.getInstance().getFileShareClassificationProvider().getClassification(uploadItem.getPath());
            } else {
                type = "application/octet-stream";
            }

        }

        MessageElementFactory.EmbeddedFile embeddedFile = new MessageElementFactory.EmbeddedFile();
        embeddedFile.mimeType = type;

        // A negative duration leaves the field unset. Images pass -1, so they carry no duration.
        if (duration >= 0) {
            embeddedFile.duration = duration;
        }

        if (uploadItem.getSize() > 0) {
            embeddedFile.size = uploadItem.getSize();
        }

        embeddedFile.title = title;
        embeddedFile.subTitle = subTitle;
        embeddedFile.album = album;
        message.addExtension(embeddedFile);

        attachMedia(imageFile, imageData, contentType, message, isVoicemail, typeCastedLat, typeCastedLong, uploadItem.getPath(), uploadItem.getSize());
        final ElvavoMessage messageToSend = message;
        final Date startTime = new Date();
        messageToSend.updateStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
        // The upload starts only once the insert callback runs, so the message row exists before
        // any progress or failure updates it.
        final ElvavoChatRoom$InsertMessageCallback mediaCallback = new ElvavoChatRoom$InsertMessageCallback() {
            @Override
            public void run() {

                ChatRoomMediaUploadManager.getInstance().enqueueMessageUpload(getMessage(), uploadItem, new _ProgressListener() {
                    @Override
                    public void onStart(UploadItem item, long length) {
                    }

                    @Override
                    public void onError(int reason, UploadItem item) {
                        notifyTransferFailed(-1, uploadItem.getPath(), listener, messageToSend);
                    }

                    @Override
                    public void onProgress(long transferred) {
                        notifyTransferProgress(listener, transferred);
                    }

                    @Override
                    public void onComplete(int statusCode, String url, UploadItem item, Map<String, String> nameValues) {
                        handleTransferFinished(messageToSend, contentType, listener, startTime, statusCode, url, uploadItem, nameValues);
                    }
                });

            }
        };

        // One-to-one messages are addressed to the first recipient. With no recipient nothing is
        // inserted or uploaded, and no error reaches the caller.
        if (ElvavoChatType.GROUP.equals(getChatRoom().getType())) {
            // group room has no specified recipient
            message.setMessageType(IM800Message.MessageType.groupchat);
            insertMessage(messageToSend, mediaCallback, false);
        } else {
            message.setMessageType(IM800Message.MessageType.chat);

            List<ElvavoChatMember> members = getRecipients();

            //Add Safety Check for One-to-One Chat
            if (!members.isEmpty()) {
                message.setTo(members.get(0).getJid());

                insertMessage(messageToSend, mediaCallback, false);
            }
        }
    }

    public int sendEmbeddedResource(String typeName, String packageId, String resourceId, Double typeCastedLat, Double typeCastedLong, String dbBody) {
        return sendEmbeddedResourceMessage(null, typeName, packageId, resourceId, typeCastedLat, typeCastedLong, dbBody);
    }

    /**
     * Sends a sticker, animation or voice sticker reference. The package id is dropped when the
     * store package is flagged. The bitmap, if any, is embedded as JPEG data.
     */
    private int sendEmbeddedResourceMessage(Bitmap bitmap, String typeName, String packageId, String resourceId, Double typeCastedLat, Double typeCastedLong, String dbBody) {
        ElvavoMessage message = createMessage();
        DBStoreItemPackage dbsip = ManagedObjectFactory$StoreAssetManagement.findStoreItemPackage(packageId, new ManagedObjectContext(), false);
        packageId = dbsip != null && dbsip.isFlag() ? null : packageId;

        if (bitmap != null) {
            String data = TransferImageUtils.encodeBitmap(bitmap, Bitmap.CompressFormat.JPEG, 60);
            // set embedded data to message
            MessageElementFactory.EmbeddedData embeddedData = new MessageElementFactory.EmbeddedData();
            String tempId = "tempId";
            embeddedData.setCid(tempId);
            embeddedData.setMaxAge("86400");
            embeddedData.setType("image/jpeg");
            embeddedData.setData(data);
            message.addElement(embeddedData);
        }

        message.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
        // typeName is compared ignoring case to pick the content type and feature. Unknown names
        // leave the content type as createMessage set it.
        if (IM800Message.MessageContentType.animation.name().equalsIgnoreCase(typeName)) {
            message.setContentType(IM800Message.MessageContentType.animation);

            int[] featureArray = {ChatFeatureType.SHARING_ANIMATION.getValue()};
            ElvavoMessage.MessageElement feature = new MessageElementFactory.Feature(featureArray);
            message.mergeFeature(feature);
        } else if (IM800Message.MessageContentType.sticker.name().equalsIgnoreCase(typeName)) {
            message.setContentType(IM800Message.MessageContentType.sticker);

            int[] featureArray = {ChatFeatureType.SHARING_STICKER.getValue()};
            ElvavoMessage.MessageElement feature = new MessageElementFactory.Feature(featureArray);
            message.mergeFeature(feature);
        } else if (IM800Message.MessageContentType.voice_sticker.name().equalsIgnoreCase(typeName)) {
            message.setContentType(IM800Message.MessageContentType.voice_sticker);

            int[] featureArray = {ChatFeatureType.SHARING_VOICESTICKER.getValue()};
            ElvavoMessage.MessageElement feature = new MessageElementFactory.Feature(featureArray);
            message.mergeFeature(feature);
        }
        if (typeCastedLat != null && typeCastedLong != null) {
            MessageElementFactory.GeoLocation geo = new MessageElementFactory.GeoLocation(typeCastedLat, typeCastedLong);
            message.addElement(geo);
        }

        if (dbBody != null) {
            message.setDbBody(dbBody);
        }

        EmbeddedResource.ResourceType resourceType = null;
        // valueOf needs the exact constant name. When the lookup throws, the resource is sent with
        // a null type and the error is only logged.
        try {
            resourceType = EmbeddedResource.ResourceType.valueOf(typeName);
        } catch (Exception e) {
            Log.verbose(e.getMessage(), e);
        }
        EmbeddedResource resource = new EmbeddedResource(resourceType, resourceId, packageId);
        message.addElement(resource);

        return sendMessageNow(message);
    }

    @Deprecated
    public int sendRichResource(IM800Message.MessageContentType contentType, HashMap<String, String> data) {
        return sendRichResourceWithGeo(contentType, data, null, null);
    }

    @Deprecated
    public int sendRichResourceWithGeo(IM800Message.MessageContentType contentType, HashMap<String, String> data, Double typeCastedLat, Double typeCastedLong) {
        return sendRichResourceWithGeo(contentType, data, typeCastedLat, typeCastedLong, null);
    }

    /**
     * Content types other than youtube, youku, itunes and zalnomex are sent without an embedded
     * resource.
     */
    public int sendRichResourceWithGeo(IM800Message.MessageContentType contentType, Map<String, String> data, Double typeCastedLat, Double typeCastedLong, String dbBody) {
        // Each supported type gets its feature flag and an embedded element built from the data
        // map. The message is sent with SEND.
        ElvavoMessage message = createMessage();
        message.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
        message.setContentType(contentType);

        if (typeCastedLat != null && typeCastedLong != null) {
            MessageElementFactory.GeoLocation geo = new MessageElementFactory.GeoLocation(typeCastedLat, typeCastedLong);
            message.addElement(geo);
        }

        if (dbBody != null) {
            message.setDbBody(dbBody);
        }

        switch (contentType) {
            case youtube:
                int[] featureArray = {ChatFeatureType.SHARING_YOUTUBE.getValue()};
                ElvavoMessage.MessageElement feature = new MessageElementFactory.Feature(featureArray);
                message.mergeFeature(feature);
                MessageElementFactory.EmbeddedYouTubeResource resourceYoutube = new MessageElementFactory.EmbeddedYouTubeResource(data);
                message.addElement(resourceYoutube);
                break;
            case youku:
                featureArray = new int[]{ChatFeatureType.SHARING_YOUKU.getValue()};
                feature = new MessageElementFactory.Feature(featureArray);
                message.mergeFeature(feature);
                MessageElementFactory.EmbeddedYouKuResource res = new MessageElementFactory.EmbeddedYouKuResource(data);
                message.addElement(res);
                break;
            case itunes:
                featureArray = new int[]{ChatFeatureType.SHARING_ITUNES.getValue()};
                feature = new MessageElementFactory.Feature(featureArray);
                message.mergeFeature(feature);
                MessageElementFactory.EmbeddedITunesResource resITunes = new MessageElementFactory.EmbeddedITunesResource(data);
                message.addElement(resITunes);
                break;
            case zalnomex:
                featureArray = new int[]{ChatFeatureType.SHARING_ZALNOMEX.getValue()};
                message.mergeFeature(new MessageElementFactory.Feature(featureArray));
                EmbeddedResource resourceZalnomex = new EmbeddedResource(EmbeddedResource.ResourceType.zalnomex, data);
                message.addElement(resourceZalnomex);
                break;
            default:
                break;
        }
        return sendMessageNow(message);
    }

    /**
     * Sends the location as a location message with its feature flag. The caption and dbBody are
     * added only when non-empty.
     */
    public int sendLocation(MessageElementFactory.GeoLocation location, String composedMessage, String dbBody) {
        ElvavoMessage message = createMessage();
        message.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
        message.setContentType(IM800Message.MessageContentType.location);
        message.addElement(location);

        int[] featureArray = {ChatFeatureType.SHARING_LOCATION.getValue()};
        ElvavoMessage.MessageElement feature = new MessageElementFactory.Feature(featureArray);
        message.mergeFeature(feature);

        if (!TextUtils.isEmpty(dbBody)) {
            message.setDbBody(dbBody);
        }

        if (!TextUtils.isEmpty(composedMessage)) {
            message.setBody(composedMessage);
        }

        return sendMessageNow(message);
    }

    /**
     * Returns a copy taken after any pending reload, so callers can change the list freely.
     */
    public List<ElvavoChatMember> getMembers() {
        refreshMembers();

        List<ElvavoChatMember> result = new ArrayList<>();
        result.addAll(members.values());
        return result;
    }

    /**
     * Like getMembers but without the current user. The one-to-one paths use the first entry as
     * the recipient.
     */
    public List<ElvavoChatMember> getRecipients() {
        refreshMembers();

        List<ElvavoChatMember> result = new ArrayList<>();
        for (ElvavoChatMember member : members.values()) {
            if (member.isCurrentUser()) {
                continue;
            }

            result.add(member);
        }
        return result;
    }

    /**
     * Stores the member as an inactive Creator, which keeps it out of members, and makes its
     * participant row the room owner. membersStale is set so the next read reloads.
     */
    public void setOwner(ElvavoChatMember chatMember, long ownerId) {
        synchronized (this) {
            ManagedObjectContext context = new ManagedObjectContext();
            context.attach(dbRoom);

            chatMember.setRole(ElvavoChatMember.Role.Creator);
            chatMember.setActive(false);

            DBChatParticipant participant = chatMember.insertToDatabase(getChatRoom().getRoomId(), ownerId);
            if (participant != null && participant.getId() != dbRoom.getOwner()) {
                dbRoom.setOwner(participant.getId());
            }

            context.save();
            membersStale = true;
        }
    }

    /**
     * The owner is read from its participant row on each call. -1, or a missing row, gives null.
     */
    public ElvavoChatMember getOwner() {
        long ownerId = dbRoom.getOwner();
        if (-1 != ownerId) {
            ManagedObjectContext context = new ManagedObjectContext();
            DBChatParticipant chatParticipant = (DBChatParticipant) context.findById(ElvavoTable.ChatParticipant, ownerId);
            if (chatParticipant != null) {
                return ElvavoChatMember.fromParticipant(chatParticipant);
            }
        }

        return null;
    }

    /**
     * Returns the member flagged as the current user, or null when no member is.
     */
    public ElvavoChatMember getLocalMember() {
        for (ElvavoChatMember member : getMembers()) {
            if (member.isCurrentUser()) {
                return member;
            }
        }

        return null;
    }

    /**
     * A one-to-one room is named after its first member who is not the current user. A group is
     * named by its stored room name, escaped.
     */
    public String getDisplayName() {
        if (!ElvavoChatType.GROUP.equals(getChatRoom().getType())) {
            //default display name is the first recipient's display name
            List<ElvavoChatMember> recipients = getMembers();
            if (!recipients.isEmpty()) {
                for (ElvavoChatMember member : recipients) {
                    if (member.isCurrentUser()) {
                        continue;
                    }

                    return ElvavoStringUtils.escapeSpecialChars(member.getCurrentUserDisplayName());
                }


                // Reached only when every member is the current user, in which case the user's own
                // name is used.
                return ElvavoStringUtils.escapeSpecialChars(recipients.get(0).getCurrentUserDisplayName());
            }

            Log.wtf("This chatroom has no member!!!");

            return null;
        } else {
            String roomName = dbRoom.getRoomName();

            // A missing group name starts a background sync, by paged group info or by membership
            // depending on config, and returns escaped null for now.
            if (roomName == null) {
                // request to sync the group info from the server
                Log.error("Empty MUC room name!! Request to sync with server again.");
                if (ElvavoDatabase$AppConfig.pagingFetchGroupInfoEnabled.getBooleanOrDefault(false)) {
                    ElvavoMUC.syncGroupInfo(true);
                } else {
                    ElvavoMUC.syncMembership(true);
                }
            }

            return ElvavoStringUtils.escapeSpecialChars(roomName);
        }
    }

    public void setRoomName(String roomName) {
        dbRoom.setRoomName(roomName);

        ManagedObjectContext context = new ManagedObjectContext();
        context.attach(dbRoom);
        context.save();
    }

    /**
     * A null id passes -1 to markMessagesRead; otherwise the stored message's date is passed. The
     * result of markMessagesRead is returned, or 0 when the message is unknown.
     */
    public int countMessagesSince(String messageId) {
        if(messageId == null) {
            return ManagedObjectFactory$ChatMessage.markMessagesRead(dbRoom.getRoomId(), -1L);
        }
        DBChatMessage chatMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, false, new ManagedObjectContext());

        if (chatMessage != null) {
            return ManagedObjectFactory$ChatMessage.markMessagesRead(dbRoom.getRoomId(), chatMessage.getDate());
        }
        return 0;
    }

    public void setActive(boolean isActive) {
        ManagedObjectContext context = new ManagedObjectContext();
        context.attach(dbRoom);
        dbRoom.setReadonly(isActive);

        context.save();
    }

    /**
     * A non-empty value is stored and decoded in the background, and ImageDecodeListener receives
     * the result. An empty value clears both the image and its token to "".
     */
    void setGroupImage(String groupImageUrl) {
        if (!TextUtils.isEmpty(groupImageUrl)) {
            setProperty(ElvavoChatRoom$Property.groupImage, groupImageUrl);
            ImageHelper.processBase64ImageData(groupImageUrl, new ElvavoChatRoom$ImageDecodeListener(this));
        } else {
            setProperty(ElvavoChatRoom$Property.groupImage, "");
            setGroupImageToken("");
        }
    }

    /**
     * Stored as "1" or "0". isMuteNotification reports true only for group rooms holding "1".
     */
    public void setMuteNotification(boolean muteNotification) {
        setProperty(ElvavoChatRoom$Property.muteNotification, muteNotification ? "1" : "0");
    }

    public boolean isMuteNotification() {
        return ElvavoChatType.GROUP.equals(getChatRoom().getType()) && "1".equals(getProperty(ElvavoChatRoom$Property.muteNotification));
    }

    public void setNotification(boolean notification) {
        setProperty(ElvavoChatRoom$Property.notification, notification ? "1" : "0");
    }

    public boolean isNotification() {
        return ElvavoChatType.GROUP.equals(getChatRoom().getType()) && "1".equals(getProperty(ElvavoChatRoom$Property.notification));
    }

    public boolean isGroupEnabled() {
        return ElvavoChatType.GROUP.equals(getChatRoom().getType()) && getChatRoom().isNotification();
    }

    /**
     * Only group rooms store the flag. Other rooms return true without writing anything.
     */
    public boolean saveFlag(boolean flag) {
        if (ElvavoChatType.GROUP.equals(getChatRoom().getType())) {
            ManagedObjectContext context = new ManagedObjectContext();
            dbRoom.setSmartNotificationStatus(flag);
            context.attach(dbRoom);
            return context.save();
        }

        return true;
    }

    public String getGroupImage() {
        return getProperty(ElvavoChatRoom$Property.groupImage);
    }

    /**
     * A null token is stored as "" because setProperty rejects null values.
     */
    protected void setGroupImageToken(String groupImageToken) {
        if(groupImageToken == null) {
            groupImageToken = "";
        }
        setProperty(ElvavoChatRoom$Property.groupImageToken, groupImageToken);
    }

    public String getGroupImageToken() {
        return getProperty(ElvavoChatRoom$Property.groupImageToken);
    }

    public void setTheme(String theme) {
        setProperty(ElvavoChatRoom$Property.theme, theme);
    }

    public String getTheme() {
        return getProperty(ElvavoChatRoom$Property.theme);
    }

    /**
     * Inserts or updates the room_property attribute row for this room and name, with extra1
     * holding the room id. Null values throw, so clearing a property means storing "".
     */
    protected void setProperty(ElvavoChatRoom$Property name, String value) {
        Preconditions.checkNotNull(value);

        ManagedObjectContext context = new ManagedObjectContext();
        String selection = "type=? AND name=? AND extra1=?";
        String[] selectionArgs = {"room_property", name.getPropertyName(), getChatRoom().getRoomId()};

        List attributes = context.query(ElvavoTable.Attribute, selection, selectionArgs);
        DBAttribute attribute;

        if (attributes.isEmpty()) {
            attribute = (DBAttribute) context.create(ElvavoTable.Attribute);
            attribute.setExtra1(getChatRoom().getRoomId());
            attribute.setType("room_property");
            attribute.setName(name.getPropertyName());
        } else {
            attribute = (DBAttribute) attributes.get(0);
        }

        attribute.setValue(value);
        Log.debug("name:" + name.getPropertyName() + " value:" + value);
        context.save();
    }

    /**
     * Returns the first matching attribute's value, or null when the property was never set.
     */
    protected String getProperty(ElvavoChatRoom$Property name) {
        ManagedObjectContext context = new ManagedObjectContext();
        String selection = "type=? AND name=? AND extra1=?";
        String[] selectionArgs = {"room_property", name.getPropertyName(), getChatRoom().getRoomId()};
        List attributes = context.query(ElvavoTable.Attribute, selection, selectionArgs);

        if (attributes.isEmpty()) {
            return null;
        } else {
            DBAttribute attribute = (DBAttribute) attributes.get(0);
            return attribute.getValue();
        }
    }

    /**
     * Only sets the flag; the actual reload happens on the next getMembers or getRecipients.
     */
    public void invalidateMembers() {
        synchronized (this) {
            membersStale = true;
        }
    }

    /**
     * Rebuilds the map under the room's lock only when the flag is set, with the same filter as
     * wrapRoom, and then clears the flag.
     */
    protected void refreshMembers() {
        synchronized (this) {
            if (membersStale) {
                ManagedObjectContext context = new ManagedObjectContext();
                DBChatRoom room = dbRoom;

                members.clear();

                for (DBChatParticipant dbParticipant : ManagedObjectFactory$ChatParticipant.getParticipants(room.getRoomId(), context)) {
                    if(dbParticipant.isActive() && dbParticipant.getRole() != ElvavoChatMember.Role.Creator.ordinal()) {
                        ElvavoChatMember member = ElvavoChatMember.fromParticipant(dbParticipant);
                        members.put(dbParticipant.getId(), member);
                    }
                }

                membersStale = false;
            }
        }
    }

    /**
     * Saves the whole room row, not only the draft.
     */
    public void setMessageDraft(String messageDraft) {
        this.dbRoom.setMessageDraft(messageDraft);
        saveRoom();
    }

    /**
     * Stores "" rather than null. The send paths call this before they dispatch.
     */
    public void clearMessageDraft() {
        setMessageDraft("");
    }

    public String getRoomId() {
        return getChatRoom().getRoomId();
    }

    public Date getCreationDate() {
        return getChatRoom().getCreationDate();
    }

    public Date getLastUpdate() {
        return getChatRoom().getLastUpdate();
    }

    /**
     * Maps by enum name. A null type, or one with no IM800Room.RoomType of the same name, gives
     * INVALID.
     */
    public IM800Room.RoomType getRoomType() {
        ElvavoChatType type = getChatRoom().getType();
        try {
            return IM800Room.RoomType.valueOf(type.name());
        } catch (Exception e) {
            return IM800Room.RoomType.INVALID;
        }
    }

    public boolean isReadOnly() {
        return getChatRoom().isReadonly();
    }

    public boolean isNotificationOn() {
        return isNotification();
    }

    public String getMessageDraft() {
        return dbRoom.getMessageDraft();
    }

    /**
     * Runs on ElvavoServiceExecutor and reports, on that thread, the participant JIDs that have no
     * stored Elvavo user. An empty room id reports false with an empty array on the caller's
     * thread.
     */
    public void queryMissingUserProfiles(final boolean forceRefresh, final UserProfileManager.Priority priority,
                                         final ElvavoChatRoom$QueryMissingUserProfilesCallback callback) {
        final String roomId = getRoomId();
        if (!TextUtils.isEmpty(roomId)) {
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // collect the participants of the room who are not known users yet
                    List<String> missingJids = new ArrayList<>();
                    for (DBChatParticipant participant : ManagedObjectFactory$ChatParticipant.getParticipants(roomId, new ManagedObjectContext())) {
                        String jid = participant.getJid();
                        // Participants without a JID are skipped, and the others are reported when
                        // no stored user matches their JID.
                        if (jid != null && ManagedObjectFactory$ElvavoUser.findByJid(jid) == null) {
                            missingJids.add(jid);
                        }
                    }
                    if (callback != null) {
                        callback.onResult(true, missingJids.toArray(new String[missingJids.size()]));
                    }
                }
            });
        } else if (callback != null) {
            callback.onResult(false, new String[0]);
        }
    }

    /**
     * Converts a channel post into a room message by content type and sends it as FORWARD. The
     * media cases also store the message with its media item before dispatch.
     */
    public int forwardChannelPost(ChannelPostData data) {
        ElvavoMessage message = createMessage();
        DBChannelPost post = data.post;
        DBChannelPostMediaItem postMediaItem = data.mediaItem;
        switch (post.getContentType()) {
            case image: {
                if (!TextUtils.isEmpty(post.getContent())) {
                    message.setBody(post.getContent());
                }
                // The post's media item supplies the EmbeddedFile and the inline data. The
                // embedded data's cid is then set to the post's thumbnail cid, so no upload is
                // needed.
                message.addExtension(MessageElementFactory.EmbeddedFile.fromMediaItem(postMediaItem));
                message.addElement(postMediaItem.getEmbeddedData());
                message.getChatMessage().setDirection(IM800Message.MessageDirection.OUTGOING);
                message.setFrom(ElvavoDatabase$User.currentUser.getString());
                message.setContentType(post.getContentType());
                message.getChatMessage().setRoomId(getChatRoom().getRoomId());
                message.setMediaPath(postMediaItem.getFileLocalPath());
                addFeatureElement(message);
                message.updateStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
                if (ElvavoChatType.GROUP.equals(getChatRoom().getType())) {
                    message.setMessageType(IM800Message.MessageType.groupchat);
                } else {
                    message.setMessageType(IM800Message.MessageType.chat);
                    List<ElvavoChatMember> recipients = getRecipients();
                    if (!recipients.isEmpty()) {
                        message.setTo(recipients.get(0).getJid());
                    }
                }
                MessageElementFactory.EmbeddedData embeddedData = message.getEmbeddedData();
                if (embeddedData != null) {
                    embeddedData.setCid(postMediaItem.getThumbnailCid());
                }
                ManagedObjectContext context = new ManagedObjectContext();
                message.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
                DBMediaItem mediaItem = message.getMediaItem();
                if (mediaItem != null) {
                    mediaItem.copyFrom(postMediaItem);
                } else {
                    Log.wtf("How come media message's mediaData is null!!");
                }
                // The row and media item are written here first, and the final FORWARD dispatch
                // then inserts the message through insertMessage.
                message.insertToDb();
                context.attach(message.getChatMessage());
                context.save();
                break;
            }
            case sticker:
            case voice_sticker:
            case animation:
            case youtube:
            case youku:
            case itunes:
                message.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
                message.setContentType(post.getContentType());
                message.setBody(post.getContent());
                addFeatureElement(message);
                // Resource types carry only the post's text and its embedded resource element.
                message.addElement(postMediaItem.getEmbeddedResource());
                break;
            case video: {
                if (!TextUtils.isEmpty(post.getContent())) {
                    message.setBody(post.getContent());
                }
                // Duration is converted from milliseconds with integer division after the cast, so
                // 15500 ms gives 15.
                MessageElementFactory.EmbeddedFile embeddedFile = MessageElementFactory.EmbeddedFile.fromMediaItem(postMediaItem);
                if (embeddedFile != null) {
                    // duration is stored in milliseconds
                    embeddedFile.duration = (int) embeddedFile.duration / 1000;
                }
                message.addExtension(embeddedFile);
                message.addElement(postMediaItem.getEmbeddedData());
                message.getChatMessage().setDirection(IM800Message.MessageDirection.OUTGOING);
                message.setFrom(ElvavoDatabase$User.currentUser.getString());
                message.setContentType(post.getContentType());
                message.getChatMessage().setRoomId(getChatRoom().getRoomId());
                message.setMediaPath(postMediaItem.getFileLocalPath());
                addFeatureElement(message);
                message.updateStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
                if (ElvavoChatType.GROUP.equals(getChatRoom().getType())) {
                    message.setMessageType(IM800Message.MessageType.groupchat);
                } else {
                    message.setMessageType(IM800Message.MessageType.chat);
                    List<ElvavoChatMember> recipients = getRecipients();
                    if (!recipients.isEmpty()) {
                        message.setTo(recipients.get(0).getJid());
                    }
                }
                MessageElementFactory.EmbeddedData embeddedData = message.getEmbeddedData();
                if (embeddedData != null) {
                    embeddedData.setCid(postMediaItem.getThumbnailCid());
                }
                ManagedObjectContext context = new ManagedObjectContext();
                message.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
                DBMediaItem mediaItem = message.getMediaItem();
                if (mediaItem != null) {
                    mediaItem.copyFrom(embeddedFile);
                    mediaItem.setAllowVideoCompress(false);
                } else {
                    Log.wtf("How come media message's mediaData is null!!");
                }
                message.insertToDb();
                context.attach(message.getChatMessage());
                context.save();
                break;
            }
            case audio: {
                if (!TextUtils.isEmpty(post.getContent())) {
                    message.setBody(post.getContent());
                }
                MessageElementFactory.EmbeddedFile embeddedFile = MessageElementFactory.EmbeddedFile.fromMediaItem(postMediaItem);
                if (embeddedFile != null) {
                    // The audio mime type is fixed here. Float division keeps fractions, so 2500
                    // ms gives 2.5.
                    embeddedFile.mimeType = "audio/mp4a-latm";
                    // duration is stored in milliseconds
                    embeddedFile.duration /= 1000.0F;
                }
                message.addExtension(embeddedFile);
                message.getChatMessage().setDirection(IM800Message.MessageDirection.OUTGOING);
                message.setFrom(ElvavoDatabase$User.currentUser.getString());
                message.setContentType(post.getContentType());
                message.getChatMessage().setRoomId(getChatRoom().getRoomId());
                message.setMediaPath(postMediaItem.getFileLocalPath());
                addFeatureElement(message);
                message.updateStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
                if (ElvavoChatType.GROUP.equals(getChatRoom().getType())) {
                    message.setMessageType(IM800Message.MessageType.groupchat);
                } else {
                    message.setMessageType(IM800Message.MessageType.chat);
                    List<ElvavoChatMember> recipients = getRecipients();
                    if (!recipients.isEmpty()) {
                        message.setTo(recipients.get(0).getJid());
                    }
                }
                MessageElementFactory.EmbeddedData embeddedData = message.getEmbeddedData();
                if (embeddedData != null) {
                    embeddedData.setCid(postMediaItem.getThumbnailCid());
                }
                ManagedObjectContext context = new ManagedObjectContext();
                message.getChatMessage().setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
                DBMediaItem mediaItem = message.getMediaItem();
                if (mediaItem != null) {
                    mediaItem.copyFrom(embeddedFile);
                } else {
                    Log.wtf("How come media message's mediaData is null!!");
                }
                message.insertToDb();
                context.attach(message.getChatMessage());
                context.save();
                break;
            }
            case file: {
                String text = post.getContent();
                if (!TextUtils.isEmpty(text)) {
                    message.setBody(text);
                }
                // A file post's embedded data is added only when present, and video compression is
                // turned off on its media item.
                MessageElementFactory.EmbeddedData embeddedData = postMediaItem.getEmbeddedData();
                if (embeddedData != null) {
                    message.addElement(embeddedData);
                }
                MessageElementFactory.EmbeddedFile embeddedFile = MessageElementFactory.EmbeddedFile.fromMediaItem(postMediaItem);
                message.addExtension(embeddedFile);
                message.setFrom(ElvavoDatabase$User.currentUser.getString());
                message.setContentType(post.getContentType());
                message.setMediaPath(postMediaItem.getFileLocalPath());
                message.chatMessage.setDirection(IM800Message.MessageDirection.OUTGOING);
                message.chatMessage.setRoomId(getChatRoom().getRoomId());
                message.chatMessage.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
                addFeatureElement(message);
                message.updateStatus(IM800Message.MessageStatus.OUTGOING_DELIVERING);
                if (ElvavoChatType.GROUP.equals(getChatRoom().getType())) {
                    message.setMessageType(IM800Message.MessageType.groupchat);
                } else {
                    message.setMessageType(IM800Message.MessageType.chat);
                    List<ElvavoChatMember> recipients = getRecipients();
                    if (!recipients.isEmpty()) {
                        message.setTo(recipients.get(0).getJid());
                    }
                }
                ManagedObjectContext context = new ManagedObjectContext();
                DBMediaItem mediaItem = message.getMediaItem();
                if (mediaItem != null) {
                    mediaItem.copyFrom(embeddedFile);
                    mediaItem.setAllowVideoCompress(false);
                } else {
                    Log.wtf("How come media message's mediaData is null!!");
                }
                message.insertToDb();
                context.attach(message.getChatMessage());
                context.save();
                break;
            }
            // Plain text clears the draft. A null text in a group room returns UNKNOWN without
            // sending.
            case normal:
                clearMessageDraft();
                message.setBody(post.getContent());
                message.setContentType(IM800Message.MessageContentType.normal);
                if (ElvavoChatType.GROUP.equals(getChatRoom().getType()) && post.getContent() == null) {
                    Log.error(TAG, "CANNOT send null message in group chat");
                    return ElvavoError.UNKNOWN.getCode();
                }
                break;
            // Any other content type forwards the bare message that createMessage built.
            default:
                break;
        }
        // Every case that does not return ends here. FORWARD sets the date to now and requests
        // receipts.
        return sendMessageWithType(message, ElvavoChatRoom$SendType.FORWARD);
    }
}
