/*
 * Receives incoming XMPP message packets, queues them, and handles them one at a time on a
 * background task so that arrival order is kept. processPacket adds each packet to the queue and
 * submits processingRunnable when no task is running. The runnable turns each packet into an
 * ElvavoMessage, forces a reconnect on an authorization error, runs the receipt, SMS receipt, edit
 * and retract handlers, then the error handler, and then either dispatches the message as new
 * content or only acknowledges it. Dispatch covers duplicates, events, push notifications, system
 * notifications and chat messages, and most paths end with a client receipt sent through the
 * connection's channel. Shared state includes the queue, the list of ids that got receipts, and a
 * static counter of delayed messages that requests another offline fetch once it reaches a
 * configured batch size.
 */
package com.elvavo.chat;

import android.text.TextUtils;

import com.google.common.base.Splitter;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.store.ToServerApplyingInterface;
import com.elvavo.channel.packet.store.dto.ServerApplying;
import com.elvavo.chat.ccc.ChannelInfoSyncPatch;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.DBSmsMessage;
import com.elvavo.database.DBStoreTransaction;
import com.elvavo.database.DBStoreTransaction$TransactionState;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.database.ManagedObjectFactory$ChatRoom;
import com.elvavo.database.ManagedObjectFactory$SmsMessage;
import com.elvavo.database.ManagedObjectFactory$SocialAlert;
import com.elvavo.database.ManagedObjectFactory$StoreTransaction;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.json.ElvavoJsonMessageFactory;
import com.elvavo.management.messages.dto.MUMSCreditInformation;
import com.elvavo.notification.BalanceInfoNotification;
import com.elvavo.notification.EarnCreditUpdateNotification;
import com.elvavo.notification.GiftNotification;
import com.elvavo.notification.IncomingChannelMessageNotification;
import com.elvavo.notification.ElvavoPushNotification;
import com.elvavo.notification.ElvavoPushNotificationListener;
import com.elvavo.notification.ElvavoPushNotificationParser;
import com.elvavo.notification.ElvavoPushNotificationType;
import com.elvavo.notification.NewJoinerNotification;
import com.elvavo.notification.ProfileUpdateNotification;
import com.elvavo.notification.SocialAlertNotification;
import com.elvavo.notification.SyncAddressBookNotification;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * Implements Smack's PacketListener so the connection can hand it packets. The constructor is
 * private, so the only way to get an instance is getInstance, which keeps one shared object.
 */
public class MessageListener implements PacketListener
{
    final static String logTag = "MessageListener";
    
    /**
     * Counts messages carrying an XMPP delay element. The processing loop increments it and
     * compares it with the offlineMessageBatchSize setting, and only resetOfflineCounter sets it
     * back to zero.
     */
    static int offlineMessageCount = 0;

    /**
     * Used to reach the channel for sending receipts and fetching offline messages, to broadcast
     * notifications, and to read the push notification listener set, whose monitor is also waited
     * on.
     */
    final ElvavoConnectImpl connection;

    /**
     * Volatile because the static isAwaitingReceipt and removeAwaitingReceipt read it without a
     * lock, while getInstance writes it under the class lock.
     */
    private static volatile MessageListener instance;

    // Split processing into 2 parts, first part run on listener thread to insert incoming packet into a queue.
    // Second part will run on the queue to process each packet one by one, so that ordering is maintained.
    // Processing task with max 10mins idle time will take process of the queue and will be started again on next packet
    // seen on incoming queue.
    final LinkedBlockingQueue<Message> incomingQueue = new LinkedBlockingQueue<>();
    /**
     * Future of the running drain loop. It is null before the first packet and is set back to null
     * when the loop exits; processPacket also treats a finished or cancelled future as not
     * running.
     */
    Future<?> processingTask = null;

    /**
     * The drain loop. It runs until the queue has been idle for ten minutes or the thread is
     * interrupted, handling exactly one message per iteration so that handlers never see messages
     * out of order.
     */
    private final Runnable processingRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                final Message message;
                try {
                    // A null result means nothing arrived within ten minutes, which ends the loop;
                    // the next processPacket call then submits a fresh task.
                    message = incomingQueue.poll(10, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    // An interrupt, for example from stopProcessing's cancel(true), ends the loop.
                    // Messages still in the queue stay there until the next packet starts a new
                    // task.
                    Log.error(logTag, e.getMessage());
                    break;
                }
                if (message == null) {
                    break;
                }

                ElvavoMessage elvavoMessage = ElvavoMessage.fromXmpp(message);
                XMPPError xmppError = message.getError();
                // Only an AUTH error whose condition is "not-authorized" takes this path. The
                // packet is dropped without a client receipt, and if getInstance throws, no
                // reconnect is forced.
                if (xmppError != null && xmppError.getType() == XMPPError.Type.AUTH && "not-authorized".equalsIgnoreCase(xmppError.getCondition())) {
                    // Force reconnect, and ignore current failed auth packet.
                    ElvavoConnectImpl elvavoConnect = null;
                    try {
                        elvavoConnect = ElvavoConnectImpl.getInstance();
                    } catch (Exception ignore) {
                    }
                    if (elvavoConnect != null) {
                        Log.debug(logTag, "Force reconnect request from Server");
                        elvavoConnect.forceReconnect();
                    }
                    continue;
                }

                // Send a client receipt once the message has been inserted into the db
                ElvavoChatRoom$InsertMessageCallback callback = new ElvavoChatRoom$InsertMessageCallback() {
                    @Override
                    public void run() {
                        ElvavoMessage insertedMessage = getMessage();
                        if (insertedMessage != null) {
                            Log.debug("Processing Insert Receipt callback. Msg ID: " + insertedMessage.getMessageId());

                            if(isPersist()) {
                                sendClientReceipt(insertedMessage, message);
                            } else {
                                Log.error("Avoid sending Receipt! Msg ID: " + insertedMessage.getMessageId());
                            }
                        }
                    }
                };

                // Uses the non-short-circuit | so every handler runs even after one has matched.
                // For example, a packet carrying both a server and a client receipt updates both.
                // A true result means the packet was a receipt, an SMS receipt, an edit or a
                // retract, and must not be dispatched as new content.
                boolean isReceiptOrDuplicate =
                        processReceipt(elvavoMessage, MessageElementType.SERVER_RECEIPT) |
                                processReceipt(elvavoMessage, MessageElementType.CLIENT_RECEIPT) |
                                processDisplayedReceipt(elvavoMessage) |
                                processSmsReceipt(elvavoMessage) |
                                handleReplace(elvavoMessage, message, callback) |
                                handleRetract(elvavoMessage, message, callback);

                Log.debug("Process Incoming Receipt: " + isReceiptOrDuplicate + " For Msg ID: " + elvavoMessage.getMessageId());

                // The error check runs after the receipt handlers, so an error packet that carries
                // an SMS receipt is counted there first. Any packet with an error is then
                // acknowledged and not dispatched.
                if(processError(elvavoMessage)) {
                    sendClientReceipt(elvavoMessage, message);
                    continue;
                }

                if(!isReceiptOrDuplicate) {
                    // Dispatching is left to insertion callbacks or the explicit receipt calls
                    // inside dispatchMessage; the else branch acknowledges packets that were only
                    // receipts or edits.
                    dispatchMessage(elvavoMessage, callback, message);
                } else {
                    sendClientReceipt(elvavoMessage, message);
                }

                // Each delayed (offline) message increments the counter. With the default batch
                // size of 100, the 100th delayed message triggers fetchOfflineMessages. Because
                // the counter is not reset here, every further delayed message also meets the
                // condition until resetOfflineCounter runs.
                if (elvavoMessage.getElement(MessageElementType.XMPP_DELAY) != null) {
                    int batchCount = ElvavoDatabase$System.offlineMessageBatchSize.getIntOrDefault(100);
                    offlineMessageCount += 1;
                    Log.info(logTag, "Received Offline Message " + offlineMessageCount + "/" + batchCount);
                    if (offlineMessageCount >= batchCount) {
                        ElvavoChannel channel = connection.getChannel();
                        if( channel != null ) {
                            Log.info(logTag, "Request OfflineFetch again.");
                            channel.fetchOfflineMessages();
                        }
                    }
                }
            }
            Log.info("mProcessIncomingMessageTask stopped");
            // Cleared so that processPacket sees no running task; its isDone check covers the
            // short window before this line runs.
            processingTask = null;
        }
    };

    /**
     * Private so that instances come only from getInstance.
     */
    private MessageListener(ElvavoConnectImpl connection) {
        super();
        this.connection = connection;
    }

    /**
     * Locks on the class. Only the connection passed on the first call is kept, and arguments to
     * later calls are ignored.
     */
    synchronized public static MessageListener getInstance(ElvavoConnectImpl connection) {
        if (instance == null) {
            instance = new MessageListener(connection);
        }
        return instance;
    }

    /**
     * Ids of messages for which a server or client receipt element arrived, added by
     * processReceipt even when the status update is rejected. Being a list, it can hold an id
     * twice. If a message got both a server and a client receipt, isAwaitingReceipt stays true
     * until removeAwaitingReceipt has been called twice.
     */
    private final List<String> pendingReceiptIds = new ArrayList<>();

    /**
     * Returns false while no instance exists.
     */
    public static boolean isAwaitingReceipt(String messageId) {
        return instance != null && instance.pendingReceiptIds.contains(messageId);
    }

    public static void removeAwaitingReceipt(String messageId) {
        if (instance != null) {
            instance.pendingReceiptIds.remove(messageId);
        }
    }
    
    @Override
    synchronized public void processPacket(Packet packet)
    {
        // Every packet is cast to Message. A packet of another type makes the cast throw
        // ClassCastException before anything is queued.
        incomingQueue.add((Message) packet);
        // Holds the instance lock, so two listener threads cannot both see an idle task and submit
        // two drain loops.
        if (processingTask == null || processingTask.isDone()) {
            processingTask = ElvavoServiceExecutor.submit(processingRunnable);
        }
    }

    synchronized public void stopProcessing() {
        if (processingTask != null) {
            // cancel(true) interrupts the poll, which ends the loop. processingTask is not cleared
            // here, but isDone() becomes true, so the next packet starts a new task.
            processingTask.cancel(true);
        }
    }

    /**
     * Tries the handlers in a fixed order: duplicate, event, push notification, a normal message
     * with no room key, and finally insertion as a chat message. The first handler that fully
     * handles the message returns, and each of those paths sends a receipt itself or through the
     * callback.
     */
    private void dispatchMessage(final ElvavoMessage msg, ElvavoChatRoom$InsertMessageCallback callback, Message message)
    {
        if (handleDuplicate(msg, callback, message)) {
            return;
        } else if(handleEvent(msg, message)) {
            return;
        }

        // Check if the incoming packet is a push notification
        ElvavoPushNotification pushNotification = ElvavoPushNotificationParser.parse(message.getBody());
        if (pushNotification != null)
        {
        	if (GiftNotification.isGiftType(pushNotification.getNotificationType()))
        	{
        		// There is no return after the gift handling. The rewritten message then falls
        		// through to the normal chat insertion below.
        		processGiftNotification(pushNotification, msg);
        	}
            else if (IncomingChannelMessageNotification.isChannelMessageType(pushNotification.getNotificationType()))
            {
                // Channel notifications are applied to channel data and acknowledged, and they are
                // never stored as chat messages.
                handleChannelNotification(pushNotification);
                Log.debug("Sending receipt for channel notification");
                sendClientReceipt(msg, message);
                return;
            }
            else if (ElvavoPushNotificationType.SocialAlert.equals(pushNotification.getNotificationType()))
            {
                // After the alert is saved, the message still falls through to chat insertion.
                handleSocialAlert(pushNotification);
            }
            else
            {
                // Push notifications of any other type reach handleNotification only when tagged
                // as system notifications. Untagged ones are inserted like ordinary chat messages.
                MessageElementFactory.MessageTags tags = (MessageElementFactory.MessageTags) msg.getElement(MessageElementType.TAGS);
                if (tags != null && tags.isSystemNotification())
                {
                    // Tagged system notifications go through the notification handler
                    handleNotification(msg, pushNotification, callback, message);
                    sendClientReceipt(msg, message);
                    return;
                }
            }
        }
        else if (TextUtils.isEmpty(msg.getRoomKey()) && IM800Message.MessageType.normal.equals(msg.getMessageType()))
        {
            Log.debug("Message processed and RoomId is still null. Message packet type == norma.Assuming this is a system message");
            handleNotification(msg, null, callback, message);
            sendClientReceipt(msg, message);
            return;
        }

        final IM800Message.MessageContentType contentType = msg.getContentType();
        final String msgTag = msg.getMessageId();

		Log.debug("The message: " + msgTag + "(" + contentType.toString() + ") is going to save in the Database.");

		// The content type is switched to json before insertion so the stored row reflects the
		// JSON body.
		if (ElvavoJsonMessageFactory.isElvavoJsonBody(msg.getBody()))
		{
			// Update to Elvavo Message as Json content
			msg.setContentType(IM800Message.MessageContentType.json);
		}

        // handle chat messages
        boolean isNew = false;
        // A chat state packet has no content and carries an extension in the XMPP chat states
        // namespace, so it never creates a room.
        boolean isChatState = !msg.hasContent() && msg.findExtension(null, "http://jabber.org/protocol/chatstates") != null;
        ElvavoChatRoom elvavoRoom = ElvavoChatRoom.getRoomById(msg.getChatMessage().getRoomId());
		// A missing room is created from the message, except for chat states. Group messages
		// additionally need a GROUP_JOINED element with a non-empty groupId, otherwise they are
		// acknowledged and dropped.
		if (elvavoRoom == null && !isChatState)
        {
            if (msg.getChatType() == ElvavoChatType.GROUP)
            {
                // MUC message should be in a joined room
                MessageElementFactory.GroupJoined groupJoined = (MessageElementFactory.GroupJoined) msg.getElement(MessageElementType.GROUP_JOINED);
                if (groupJoined == null || groupJoined.groupId == null || groupJoined.groupId.isEmpty())
                {
                    Log.info("A MUC message received from not existing group: " + msg.toXml());
                    // send client receipt
                    sendClientReceipt(msg, message);
                    return;
                }
            }
            // It should be the first time we receive this message from the target user
            elvavoRoom = ElvavoChatRoom.getRoomByMessage(msg);
            msg.forceUpdate = true;
            isNew = true;
        }

        // process if it's a chat message
        markIncomingUnread(msg);
        if (elvavoRoom != null)
        {
            // Gives the message a record id derived from its message id when it has none.
            ensureRecordId(msg);
            elvavoRoom.insertMessage(msg, callback, isNew);
            // If the message is already INCOMING_READ, has content, and its content type does not
            // skip displayed receipts, a displayed receipt is sent to the room at once.
            if (msg.getStatus() == IM800Message.MessageStatus.INCOMING_READ && msg.hasContent() && !msg.getContentType().skipsDisplayedReceipt()) {
                // already state that message is displayed, send the receipt to remote side
                elvavoRoom.sendDisplayedReceiptToRoom(msg);
            }
        }
        else // received chat states message from not existing chat room
        {
            // Reached when a chat state packet has no room, or when room creation returned null.
            // No insert happens, so the receipt is sent directly instead of through the callback.
            Log.info("Got a chat state message from a not existing Room: " + msg.getMessageId());
            // send client receipt
            sendClientReceipt(msg, message);
        }
    }

    /**
     * Returns true when a message with this id is already stored. An incoming INCOMING_INVALID
     * message whose summary names a stored row is reinserted into its room. Any other duplicate is
     * acknowledged and dropped. Empty ids are never treated as duplicates.
     */
    private boolean handleDuplicate(final ElvavoMessage msg, final ElvavoChatRoom$InsertMessageCallback callback, Message message)
    {
        String id = msg.getMessageId();
        if (!TextUtils.isEmpty(id) && ManagedObjectFactory$ChatMessage.existsMessage(msg.getMessageId()))
        {
            // found duplicate, update status if necessary
            Log.debug("Found duplicate. Processing...");
            // The summary field is used as the database id for the stored row lookup.
            String dbId = msg.getSummary();
            IM800Message.MessageStatus newStatus = msg.getStatus();
            if (!TextUtils.isEmpty(dbId) && IM800Message.MessageStatus.INCOMING_INVALID == newStatus)
            {
                DBChatMessage dbMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(dbId, false, msg.context);
                IM800Message.MessageStatus currentStatus = dbMessage.getStatus();
                // Enum compareTo follows declaration order. If the stored status comes later than
                // INCOMING_INVALID, the incoming copy takes the stored status, so reinsertion
                // never moves it backwards.
                if (currentStatus.compareTo(newStatus) > 0)
                {
                    // saved in DB is newer
                    msg.updateStatus(currentStatus);
                }
                ElvavoChatRoom elvavoRoom = ElvavoChatRoom.getRoomById(msg.getChatMessage().getRoomId());
                if (elvavoRoom != null)
                {
                    Log.debug("Started updating duplicated message!");
                    ElvavoMessage.bindPacket(msg, message);
                    elvavoRoom.insertMessage(msg, callback, false);
                }
                else
                {
                    Log.error("Message failed to create new Room!");
                    // Without a room the reinsert cannot happen, so the cached message object is
                    // dropped to avoid a leftover entry.
                    ElvavoMessage.messageCache.remove(id);
                }
                return true;
            }
            Log.info(String.format("The message: %s is already in the Database.  Drop the duplicate message", id));
            // send client receipt
            sendClientReceipt(msg, message);
            return true;
        }
        return false;
    }

    private boolean handleEvent(ElvavoMessage msg, Message message)
    {
        // An EVENT element marks the packet as an event rather than chat content. Its user
        // profiles are saved under the sender's jid and the packet is acknowledged.
        MessageElementFactory.Event event = (MessageElementFactory.Event) msg.getElement(MessageElementType.EVENT);
        if(event != null) {
            Log.debug("The message: " + msg.getMessageId() + "(" + msg.getContentType().toString() + ") is an incoming event.");

            // Process UserProfile
            saveUserProfiles(msg.from, event);

            // send client receipt
            sendClientReceipt(msg, message);
            return true;
        }
        return false;
    }

    /**
     * Invite notifications first record the user's role in the channel (Admin for admin invites,
     * Member otherwise), and then the switch below syncs channel info for both. Post notifications
     * raise a new post alert unless the poster is the current user. Deleted posts are marked by
     * their server ids.
     */
    private void handleChannelNotification(ElvavoPushNotification pushNotification)
    {
        ElvavoPushNotificationType notificationType = pushNotification.getNotificationType();
        IncomingChannelMessageNotification channelMessage = (IncomingChannelMessageNotification) pushNotification;

        String channelId = channelMessage.getChannelId();
        if (ElvavoPushNotificationType.IncomingChannelInviteAdmin == notificationType)
        {
            Log.debug(logTag, "You were invited to channel/promoted as admin: " + channelId);
            subscribeChannelMember(channelId, ElvavoChatMember.Role.Admin, channelMessage.getJid(), channelMessage.getTimestamp());
        }
        else if (ElvavoPushNotificationType.IncomingChannelInvite == notificationType)
        {
            Log.debug(logTag, "You were invited to channel as member: " + channelId);
            subscribeChannelMember(channelId, ElvavoChatMember.Role.Member, channelMessage.getJid(), channelMessage.getTimestamp());
        }
        switch (notificationType)
        {
            case IncomingChannelInvite:
            case IncomingChannelInviteAdmin:
                ChannelChatRoomManager.getInstance()
                        .syncChannelInfo(channelId, ElvavoCCC$SubscribeStatus.Subscribed,
                                ChannelInfoSyncPatch.SyncChannelPostMode.SYNC_IF_NEW_IN_LOCAL);
                break;
            case IncomingChannelPostDeleted:
            {
                // mark the deleted posts, given as comma separated server ids
                String postIds = channelMessage.getPreview();
                if (TextUtils.isEmpty(postIds))
                {
                    Log.error("post ids is null or empty");
                    break;
                }

                // Guava's Splitter keeps empty pieces, so "a,b" gives ["a","b"] and "a,,b" gives
                // ["a","","b"]. Ids with no stored post simply have no entry in the map.
                List<String> serverIds = Splitter.on(",").splitToList(postIds);
                HashMap posts = ElvavoCCC.getChannelPostMapByServerId(new ManagedObjectContext(), serverIds);
                ElvavoCCC.markPostsAsDeleted(channelMessage.getChannelId(), new ArrayList(posts.values()));
                break;
            }
            case IncomingChannelPostEdited:
            case IncomingChannelMessage:
            case IncomingChannelFile:
            case IncomingChannelImage:
            case IncomingChannelAudio:
            case IncomingChannelVideo:
            case IncomingChannelImageEphemeral:
            case IncomingChannelSticker:
            case IncomingChannelVoiceSticker:
            case IncomingChannelAnimation:
            case IncomingChannelOnlineAudio:
            case IncomingChannelOnlineVideo:
            {
                // ignore post notification from self
                String myJID = ElvavoDatabase$User.currentUser.getString();
                // When no current user jid is stored, the post is treated as coming from someone
                // else and the alert is raised.
                if (myJID == null || !myJID.equals(channelMessage.getJid()))
                {
                    // notify only if the post is not from self
                    ElvavoCCC.notifyNewPost(channelId, channelMessage.getPreview(), notificationType);
                }
                break;
            }
            default:
                // Any channel notification type not listed above is only logged.
                Log.debug("Unknown channel notification: " + pushNotification.toString());
                break;
        }
    }

    private void handleSocialAlert(final ElvavoPushNotification pushNotification) {
        // Only SocialAlertNotification instances are stored. The stored alerts are cleared first,
        // so the new alert replaces the previous set.
        if (pushNotification instanceof SocialAlertNotification) {
            ManagedObjectFactory$SocialAlert.clear();
            ManagedObjectFactory$SocialAlert.save(((SocialAlertNotification) pushNotification).getSocialAlert());
        }
    }
    
    private void markIncomingUnread(ElvavoMessage msg)
    {
    	// By default the message is unread, update the state when it's been viewed by the user
		msg.updateStatus(IM800Message.MessageStatus.INCOMING_UNREAD);
    }

    private void ensureRecordId(ElvavoMessage msg) {
        // Only messages without a record id get one, and messages with an empty id get none. For
        // example, "TMA-42" gives "R-42" and "abc" gives "R-abc". Every occurrence of "TMA-" is
        // removed, so "TMA-1-TMA-2" gives "R-1-2".
        if (msg.getChatMessage().getRecordId() == null) {
            String messageId = msg.getMessageId();
            if (!TextUtils.isEmpty(messageId)) {
                // generate mockup record id for incoming message
                String recordId = "R-" + messageId.replace("TMA-", "");
                Log.debug(logTag, "Mockup# for incoming message, record id " + recordId + " for message:" + messageId);
                msg.setRecordId(recordId);
            }
        }
    }

    /**
     * A RETRACT_MESSAGE element turns the packet into a DELETE action on the version it names.
     */
    private boolean handleRetract(ElvavoMessage msg, Message message, ElvavoChatRoom$InsertMessageCallback callback) {
        MessageElementFactory.RetractMessage retractMessage = (MessageElementFactory.RetractMessage) msg.getElement(MessageElementType.RETRACT_MESSAGE);

        if (retractMessage != null) {
            return applyActionChange(msg, message, retractMessage.getId(), IM800Message.ActionStatus.DELETE, callback);
        }
        return false;
    }

    /**
     * A REPLACE_MESSAGE element turns the packet into an EDIT action on the version it names.
     */
    private boolean handleReplace(ElvavoMessage msg, Message message, ElvavoChatRoom$InsertMessageCallback callback) {
        MessageElementFactory.ReplaceMessage replaceMessage = (MessageElementFactory.ReplaceMessage) msg.getElement(MessageElementType.REPLACE_MESSAGE);

        if (replaceMessage != null) {
            return applyActionChange(msg, message, replaceMessage.getId(), IM800Message.ActionStatus.EDIT, callback);
        }
        return false;
    }

    /**
     * Stores an edit or retract as a new version linked from the version it changes. The earlier
     * version is looked up by id and created if it is missing. For group chats a missing or newly
     * created row triggers a second lookup with the "TMA-" prefix. The earlier version's
     * nextVersionId then points at this message. The result is always true, so the packet is never
     * dispatched as new content.
     */
    private boolean applyActionChange(ElvavoMessage msg, Message message, String versionId, IM800Message.ActionStatus actionType, ElvavoChatRoom$InsertMessageCallback callback)  {
        DBChatMessage previousMessage = null;

        Log.debug("Handle Action Change Msg ID: " + msg.getMessageId());

        // The action date is taken from the packet's own date before that date may be replaced
        // below.
        msg.chatMessage.setActionStatus(actionType);
        msg.chatMessage.setEditDate(msg.getChatMessage().getDate());
        String msgId = msg.getMessageId();
        previousMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(versionId, true, true, msg.context);
        if ((previousMessage == null || previousMessage.isNew()) && IM800Message.MessageType.groupchat == msg.getMessageType()) {
            previousMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage("TMA-" + versionId, true, true, msg.context);
        }
        if (previousMessage != null) {
            previousMessage.setNextVersionId(msgId);

            Log.debug("Action Change related to the Msg ID: " + previousMessage.getMessageId());

            // A row created just now stands in for a version that has not arrived yet. It copies
            // sender, recipient, type, room and date from this packet and is marked
            // INCOMING_INVALID.
            if (previousMessage.isNew()) {
                previousMessage.setSenderId(msg.chatMessage.getSenderId());
                previousMessage.setRecipientId(msg.chatMessage.getRecipientId());
                previousMessage.setMessageType(msg.chatMessage.getMessageType());
                previousMessage.setRoomId(msg.chatMessage.getRoomId());
                previousMessage.setDirection(IM800Message.MessageDirection.INCOMING);
                previousMessage.setStatus(IM800Message.MessageStatus.INCOMING_INVALID);
                previousMessage.setDate(msg.chatMessage.getDate());
            } else {
                // The new version takes the earlier of the two dates and inherits the stored
                // status. For example, an original at 1000 and an edit at 2000 leave the edit
                // dated 1000.
                if (previousMessage.getDate() < msg.chatMessage.getDate()) {
                    msg.chatMessage.setDate(previousMessage.getDate());
                }
                
                msg.updateStatus(previousMessage.getStatus());
            }

            ElvavoMessage newMsg = ElvavoMessage.fromDatabase(previousMessage);

            // The earlier version is cached under its own id through a weak reference, so the
            // garbage collector may drop the entry once nothing else holds the object.
            WeakReference<ElvavoMessage> messageRef = new WeakReference<>(newMsg);
            ElvavoMessage.messageCache.put(newMsg.chatMessage.getMessageId(), messageRef);

            // A version already marked removed keeps the new version removed as well.
            msg.getChatMessage().setRemoved(previousMessage.isRemoved());
        }

        markIncomingUnread(msg);
        ensureRecordId(msg);

        // Without a room the new version is not stored, and its cache entry is removed.
        final ElvavoChatRoom elvavoRoom = ElvavoChatRoom.getRoomById(msg.getChatMessage().getRoomId());
        if (elvavoRoom != null) {         
            elvavoRoom.insertMessage(msg, callback, false);
        } else {
            ElvavoMessage.messageCache.remove(msg.getMessageId());
        }

        return true;
    }

    /**
     * Sends nothing unless the incoming message asked for a receipt. The receipt is built against
     * the XMPP packet id. A null receipt is skipped, and a missing channel is only logged.
     */
    private void sendClientReceipt(ElvavoMessage elvavoMessage, Message xmppMessage)
    {
        if(elvavoMessage.hasReceiptRequest()) {
            Log.debug("Sending Client Receipt for the Msg ID: " + elvavoMessage.getMessageId());
            ElvavoMessage receipt = elvavoMessage.createClientReceipt(xmppMessage.getPacketID());
            if (receipt != null) {
                ElvavoChannel channel = connection.getChannel();
                if (channel != null) {
                    channel.sendMessage(receipt);
                } else {
                    Log.error("elvavoChannel is null! Cannot reply receipt!");
                }
            }
        }
    }

    private void saveUserProfiles(String ownerJid, MessageElementFactory.Event<?> event) {

        // Process UserProfile
        if (event.type == MessageElementFactory.Event.EventType.UserProfile) {
            for (Object item : event.getItems()) {
                final UserProfile userProfile = (UserProfile) item;
                ManagedObjectFactory$UserProfile.updateUserProfile(ownerJid, userProfile, null);
            }
        }
    }

	/**
	 * Applies a system notification, broadcasts it, lets listeners veto the default action, and
	 * otherwise stores the message in a room as coming from the team id. When there is no
	 * notification, the message is stored as a custom message in the same way.
	 */
	private void handleNotification(final ElvavoMessage msg, ElvavoPushNotification pushNotification, ElvavoChatRoom$InsertMessageCallback callback, final Message message)
	{
		if (pushNotification != null)
		{
            // pass the delay stamp of the message on to the notification
            MessageElementFactory.MessageDelay messageDelay = (MessageElementFactory.MessageDelay) msg.getElement(MessageElementType.XMPP_DELAY);
            if (messageDelay != null) {
                pushNotification.setDelay(messageDelay.getStamp());
            }

			// True means the default action of saving the message is skipped. Balance, profile
			// update and address book sync notifications keep it true. Earn credit, new joiner and
			// all other types set it to false.
			boolean stopProcess = true;
			/*
			 * Handle incoming notifications, which can be special messages, profile update notification, credit update notification, etc...
			 */
			if (pushNotification instanceof BalanceInfoNotification)
			{
				BalanceInfoNotification balanceInfoNotification = (BalanceInfoNotification) pushNotification;

				MUMSCreditInformation creditInfo = new MUMSCreditInformation();
				// These parses run outside the try block below. A non-numeric currency code,
				// balance or expiry throws out of dispatchMessage and the processing loop, which
				// ends the task until the next packet starts a new one.
				int currencyCode = Integer.parseInt(balanceInfoNotification.getCurrencyCode());
				int accountStatus = balanceInfoNotification.getAccountStatus();
				int creditStatus = balanceInfoNotification.getCreditStatus();
				creditInfo.setCurrentBalance(Double.parseDouble(balanceInfoNotification.getCurrentBalance()));
				creditInfo.setCreditExpirationTimestamp(Long.parseLong(balanceInfoNotification.getCreditExpirationTimestamp()));
				creditInfo.setCurrencyCode(currencyCode);
				creditInfo.setAccountStatus(accountStatus);
				creditInfo.setCreditStatus(creditStatus);
				ElvavoDatabase$UserCredit.saveCreditInformation(creditInfo);
			}
			else if (pushNotification instanceof EarnCreditUpdateNotification)
			{
				EarnCreditUpdateNotification creditUpdateNotification = (EarnCreditUpdateNotification) pushNotification;
				MUMSCreditInformation existingCreditInfo = ElvavoDatabase$UserCredit.getCreditInformation();

				// Only a positive top-up changes the stored balance. For example, a balance of 5.0
				// and a top-up of 2.5 store 7.5, while a top-up of 0 leaves the stored record
				// untouched.
				if (creditUpdateNotification.getTopupValue() > 0)
				{
					double currentBalance = existingCreditInfo.getCurrentBalance();
					existingCreditInfo.setCurrentBalance(currentBalance + creditUpdateNotification.getTopupValue());
					// Save it back to user credit DB
					ElvavoDatabase$UserCredit.saveCreditInformation(existingCreditInfo);
				}
				stopProcess = false;
			}
			else if (pushNotification instanceof ProfileUpdateNotification)
			{
				ElvavoDatabase$System.applyProfileUpdate((ProfileUpdateNotification) pushNotification);
			}
			else if (pushNotification instanceof SyncAddressBookNotification)
			{
				// nothing to update locally
			}
            else if (pushNotification instanceof NewJoinerNotification)
            {
                String userName = ((NewJoinerNotification)pushNotification).getUsername();
                String identifier = ((NewJoinerNotification)pushNotification).getCarrierIdentifier();

                // The new joiner's jid is stored only when both parts are non-empty. For example,
                // u1 and c1 give u1@c1.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(identifier)) {

                    String newJoinerJid = userName + "@" + identifier;

                    msg.getChatMessage().setNewJoinerJid(newJoinerJid);

                    Log.debug(logTag, "NewJoinerNotification userName " + userName);
                    Log.debug(logTag, "NewJoinerNotification identifier " + identifier);
                    Log.debug(logTag, "NewJoinerNotification newJoinerJid " + newJoinerJid);

                }

                // An address book sync is requested only on a mass-market connection whose
                // isContactSyncing() returns false.
                if (connection instanceof ElvavoConnectMassMarket) {
                    // request sync contact list
                    if (!((ElvavoConnectMassMarketImpl) connection).isContactSyncing()) {
                        ((ElvavoConnectMassMarketImpl) connection).syncAddressBook(true);
                    }
                }

                stopProcess = false;
            }
			else
			{
				stopProcess = false;
			}

            // A non-null notification message replaces the body, and the content type is switched
            // to json if the new body is Elvavo JSON.
            if (pushNotification.getMessage() != null) {
                msg.setBody(pushNotification.getMessage()); // update message body for system notifications
                if (ElvavoJsonMessageFactory.isElvavoJsonBody(pushNotification.getMessage())) {
                    msg.setContentType(IM800Message.MessageContentType.json);
                }
            }

			// still want to broadcast event to 3rd party app
			connection.broadcastNotification(pushNotification);


            // Check if any listeners whether to ignore the default action
            try
            {
                // Blocks the processing thread in 5-second waits on the connection's monitor until
                // at least one listener is registered; a notify on the connection wakes it sooner.
                // Every later queued message waits meanwhile, and if no listener is ever
                // registered the loop never ends.
                Set<ElvavoPushNotificationListener> listeners = connection.getPushNotificationListeners();
                while (listeners == null || listeners.size() == 0) {
                    // listener not set
                    synchronized (connection) {
                        Log.debug("Wait for System NotificationListeners ready");
                        connection.wait(5000);
                        Log.debug("System NotificationListeners is ready");
                    }
                    listeners = connection.getPushNotificationListeners();
                }

                // Starts from stopProcess and ORs in each listener's answer. The |= calls every
                // listener even after one has returned true, and any single true skips saving.
                boolean ignoreDefaultAction = stopProcess;

                for (ElvavoPushNotificationListener listener : listeners)
                {
                    ignoreDefaultAction |= listener.onNotification(pushNotification);
                }

                if (ignoreDefaultAction)
                {
                    // do not proceed more, just send receipt
                    Log.debug("ignored default action by listener");
                    sendClientReceipt(msg, message);
                    return;
                }

                // Notifications already marked as pushed are not stored. Others are saved as
                // messages from the team id.
                if (!pushNotification.isPushed())
                {
                    // Save it as a message
                    msg.setFrom(ChatConstant.getTeamId());

                    String roomId = msg.getChatMessage().getRoomId();
                    // Without a room id the message peer's describe() value becomes the room id. A
                    // message with no peer is acknowledged and dropped.
                    if( roomId == null ) {
                        final ElvavoChatMember elvavoChatMember = msg.getPeer();
                        if (elvavoChatMember == null)
                        {
                            Log.error("NO PARTICIPANT in chat room" + msg.toXml());
                            // send client receipt
                            sendClientReceipt(msg, message);
                            return;
                        }

                        roomId = elvavoChatMember.describe();
                        msg.getChatMessage().setRoomId(roomId);
                    }

                    ElvavoChatRoom elvavoRoom = ElvavoChatRoom.getRoomById(roomId);
                    boolean isNew = false;
                    if (elvavoRoom == null)
                    {
                        // It should be the first time we receive this message from the target user
                        elvavoRoom = ElvavoChatRoom.getRoomByMessage(msg);
                        msg.forceUpdate = true;
                        isNew = true;
                    }

                    // By default the message is unread, update the state when it's been viewed by the user
                    msg.updateStatus(IM800Message.MessageStatus.INCOMING_UNREAD);
                    // The notification is attached so that insertMessage stores it with the
                    // message.
                    msg.pushNotification = pushNotification;
                    elvavoRoom.insertMessage(msg, callback, isNew);
                }
            }

            catch (Exception e)
            {
                Log.error("error running listener:", e);
            }
        }
        else
        {
            // Message that carries no push notification, stored as a message from the team id
            // through the same room lookup as above, without an attached notification.
            Log.debug("Received custom message: " + msg.getBody());
            // Save it as a message
            msg.setFrom(ChatConstant.getTeamId());

            String roomId = msg.getChatMessage().getRoomId();
            if( roomId == null ) {
                final ElvavoChatMember elvavoChatMember = msg.getPeer();
                if (elvavoChatMember == null) {
                    Log.error("NO PARTICIPANT in chat room" + msg.toXml());
                    // send client receipt
                    sendClientReceipt(msg, message);
                    return;
                }
                roomId = elvavoChatMember.describe();
                msg.getChatMessage().setRoomId(roomId);
            }

            ElvavoChatRoom elvavoRoom = ElvavoChatRoom.getRoomById(roomId);
            boolean isNew = false;
            if (elvavoRoom == null)
            {
                // It should be the first time we receive this message from the target user
                elvavoRoom = ElvavoChatRoom.getRoomByMessage(msg);
                msg.forceUpdate = true;
                isNew = true;
            }

            // By default the message is unread, update the state when it's been viewed by the user
            msg.updateStatus(IM800Message.MessageStatus.INCOMING_UNREAD);
            elvavoRoom.insertMessage(msg, callback, isNew);
        }
    }

    /**
     * Applies an SMS delivery receipt to the sent message's SMS row and status. The receipt comes
     * either from the packet's SMS_RECEIPT element or from an error extension with the same name
     * and namespace. Returns true whenever a receipt was found, even if the message row is
     * missing.
     */
    private boolean processSmsReceipt(ElvavoMessage msg) {
        final MessageElementType messageType = MessageElementType.SMS_RECEIPT;
        MessageElementFactory.SMSReceipt smsReceipt = (MessageElementFactory.SMSReceipt) msg.getElement(messageType);

        // An XMPP error may carry the SMS receipt as one of its extensions
        int errorCode = 0;
        if (smsReceipt == null && msg.error != null) {
            List<PacketExtension> receipts = msg.error.getExtensions();
            String reason = msg.error.getMessage();
            if (reason != null) {
                // The error text is compared lower-cased. Any other non-null text maps to the
                // Unknown code. A code carried in the receipt itself overrides this value below.
                switch (reason.toLowerCase()) {
                    case "in-sufficient money":
                        errorCode = DBSmsMessage.SmsError.NotEnoughMoney.code;
                        break;
                    case "message partially failed":
                        errorCode = DBSmsMessage.SmsError.PartiallyFailed.code;
                        break;
                    default:
                        errorCode = DBSmsMessage.SmsError.Unknown.code;
                }
            }
            if (receipts != null) {
                // If several extensions match, the last one is used.
                for (PacketExtension pe : receipts) {
                    if (messageType.getNamespace().equalsIgnoreCase(pe.getNamespace()) &&
                            messageType.getName().equalsIgnoreCase(pe.getElementName())) {
                        smsReceipt = (MessageElementFactory.SMSReceipt) pe;
                    }
                }
            }
        }

        if (smsReceipt == null) {
            return false;
        }

        final String messageId = msg.getMessageId();
        final ManagedObjectContext context = new ManagedObjectContext();
        // The create flag is false, so a null result means the receipt arrived before the message
        // was stored.
        DBChatMessage message = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, context);
        if (message == null) {
            Log.wtf("The receipt for the message is not inserted to DB yet!!!");
            return true;
        }
        Integer rawCount, rawFailedCount;
        Integer rawError;
        Double smsCost;

        rawCount = smsReceipt.getSegmentCount();
        rawFailedCount = smsReceipt.getFailedSegmentCount();
        rawError = smsReceipt.getCode();
        smsCost = smsReceipt.getCost();

        if (rawError != null) {
            errorCode = DBSmsMessage.SmsError.fromCode(rawError).code;
        }

        // Missing counts read as 0.
        int count = rawCount == null ? 0 : rawCount;
        int failedCount = rawFailedCount == null ? 0 : rawFailedCount;

        // Update count to DB, with failed count included
        DBSmsMessage m = ManagedObjectFactory$SmsMessage.findOrCreateSmsMessage(message, true, context);
        if (m != null) {
            // Success count is total minus failed, clamped at zero. For example, 3 segments with 1
            // failed store 2, and 1 segment with 2 failed store 0.
            int successCount = count - failedCount;
            if (successCount < 0) {
                successCount = 0;
            }

            m.setSmsSuccessCount(successCount);
            m.setSmsCount(count);
            m.setSmsCost(smsCost != null ? smsCost.doubleValue() : 0.0);
            m.setSmsErrorCode(errorCode);
        } else {
            Log.error(logTag, "Failed to update SMS data, id = " + messageId);
        }

        // Set message status
        if (!"success".equalsIgnoreCase(smsReceipt.getStatus()) || count == failedCount) {
            message.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
        } else {
            message.setStatus(IM800Message.MessageStatus.OUTGOING_CLIENT_RECEIVED);
        }

        // Save to DB
        context.save();

        return true;
    }

    /**
     * Holds the instance lock, the same one processPacket and stopProcessing use, so packet
     * enqueueing waits while a receipt is applied. Returns true whenever the requested receipt
     * element is present, even if the update is rejected.
     */
    synchronized private boolean processReceipt(ElvavoMessage elvavoMessage, MessageElementType messageType)
    {
        final MessageElementFactory.MessageReceipt receipt;
        IM800Message.MessageStatus newMessageStatus = null;

        // Check if the message is a ServerReceipt
        switch (messageType) {
            case SERVER_RECEIPT:
                receipt = (MessageElementFactory.MessageReceipt) elvavoMessage.getElement(MessageElementType.SERVER_RECEIPT);
                newMessageStatus = IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED;
                if (receipt != null) {
                    Log.debug(logTag, "[processReceipt] Receipt server received for message:" + elvavoMessage.getMessageId());
                    pendingReceiptIds.add(elvavoMessage.getMessageId());
                }
                break;
            case CLIENT_RECEIPT:
                receipt = (MessageElementFactory.MessageReceipt) elvavoMessage.getElement(MessageElementType.CLIENT_RECEIPT);
                newMessageStatus = IM800Message.MessageStatus.OUTGOING_CLIENT_RECEIVED;
                if (receipt != null) {
                    Log.debug(logTag, "[processReceipt] Receipt client received for message:" + elvavoMessage.getMessageId());
                    pendingReceiptIds.add(elvavoMessage.getMessageId());
                }
                break;
            default:
                receipt = null;
        }

        if (receipt == null)
            return false;
        
        final String messageId = elvavoMessage.getMessageId();
        // This is the message's own chat row, the one the receipt packet's id resolves to.
        final DBChatMessage message = elvavoMessage.getChatMessage();
        if (message == null) {
            Log.error(logTag, "Failed to update status:" + newMessageStatus + " for message:" + messageId);
            return true;
        }

        IM800Message.MessageStatus currentStatus = message.getStatus();
        // Only outgoing messages change. An SMS message not yet server-received, client-received
        // or failed accepts either receipt. A server receipt is accepted only before server or
        // client receipt. A client receipt is accepted unless already client-received. For
        // example, SERVER_RECEIVED followed by a client receipt updates, while CLIENT_RECEIVED
        // followed by a server receipt is rejected.
        boolean canUpdate = message.getDirection() == IM800Message.MessageDirection.OUTGOING &&
                (
                        // SMS not yet confirmed in any way
                        (message.getContentType() == IM800Message.MessageContentType.sms && IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED != currentStatus && IM800Message.MessageStatus.OUTGOING_CLIENT_RECEIVED != currentStatus && IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED != currentStatus) ||
                                // Confirmed by server, not yet confirmed by server or client
                                (IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED == newMessageStatus && IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED != currentStatus && IM800Message.MessageStatus.OUTGOING_CLIENT_RECEIVED != currentStatus) ||
                                (IM800Message.MessageStatus.OUTGOING_CLIENT_RECEIVED == newMessageStatus && IM800Message.MessageStatus.OUTGOING_CLIENT_RECEIVED != currentStatus)
                );

        if (canUpdate) {
            // The variable named roomId holds a record id here. When the row has none, one is
            // derived as in ensureRecordId; for example, "TMA-7" gives "R-7".
            String roomId = elvavoMessage.getChatMessage().getRecordId();
            if (roomId == null && !TextUtils.isEmpty(messageId)) {
                // generate mockup record id for outgoing message
                roomId = "R-" + messageId.replace("TMA-", "");
                Log.debug(logTag, "Mockup#for outgoing message, record id " + roomId + " for message:" + elvavoMessage.getMessageId());
            }
            if (!TextUtils.isEmpty(roomId)) {
                message.setRecordId(roomId);
            }
            // Update the receipt status
            boolean isIdle = IM800Message.ActionStatus.IDLE == message.getActionStatus();
            if (isIdle) {
                if (currentStatus != IM800Message.MessageStatus.OUTGOING_CLIENT_DISPLAYED) {
                    message.setStatus(newMessageStatus);
                }
                propagateStatus(messageId, newMessageStatus, elvavoMessage.context);
            } else if (currentStatus != IM800Message.MessageStatus.OUTGOING_CLIENT_DISPLAYED) {
                DBChatMessage latest = findLatestInChain(messageId, elvavoMessage.context);
                if (latest != null) {
                    IM800Message.MessageStatus latestStatus = latest.getStatus();
                    message.setStatus(latestStatus.compareTo(newMessageStatus) <= 0 ? newMessageStatus : latestStatus);
                } else
                    message.setStatus(newMessageStatus);
            }

            elvavoMessage.context.save();

            if (newMessageStatus == IM800Message.MessageStatus.OUTGOING_SERVER_RECEIVED)
                Log.debug(logTag, "[processReceipt] message:" + elvavoMessage.getMessageId() + " update status to SERVER RECEIVED");
            else
                Log.debug(logTag, "[processReceipt] message:" + elvavoMessage.getMessageId() + " update status to CLIENT RECEIVED");
        } else {
            // A rejected update is only logged. The method still returns true, so the receipt
            // packet is not dispatched as content.
            Log.error(logTag, "[processReceipt] Incorrect message status to update: " + newMessageStatus + " for message:" + messageId + "  old status: " + currentStatus);
        }

        return true;
    }

    /**
     * Walks backwards through versions by finding the row whose nextVersionId equals the current
     * id. For the chain A→B→C, starting at C visits B and then A and returns A. The result is null
     * when no row points at the starting id.
     */
    private DBChatMessage findLatestInChain(final String messageId, ManagedObjectContext context) {
        String msgId = messageId;
        DBChatMessage latest = null;
        while (!TextUtils.isEmpty(msgId)) {
            DBChatMessage msg = ManagedObjectFactory$ChatMessage.findByNextVersionId(msgId, context);
            if (msg != null) {
                msgId = msg.getMessageId();
                latest = msg;
            } else
                break;
        }
        return latest;
    }

    /**
     * Walks forward from messageId through nextVersionId, including the starting row, raising each
     * row's status only when the new status comes later in enum order. For example, with the chain
     * A→B, A at DELIVERING and B at CLIENT_RECEIVED, propagating SERVER_RECEIVED raises only A.
     */
    private void propagateStatus(final String messageId, IM800Message.MessageStatus status, ManagedObjectContext context) {
        DBChatMessage previousdMsg;
        String msgId = messageId;
        while (!TextUtils.isEmpty(msgId)) {
            previousdMsg = ManagedObjectFactory$ChatMessage.findOrCreateMessage(msgId, false, false, context);
            if (previousdMsg != null) {
                IM800Message.MessageStatus previousStatus = previousdMsg.getStatus();
                if (status.compareTo(previousStatus) > 0) {
                    previousdMsg.setStatus(status);
                }
                msgId = previousdMsg.getNextVersionId();
            }

            if (previousdMsg == null || TextUtils.isEmpty(msgId))
                break;
        }
    }

    /**
     * Handles a displayed receipt that names one message by id. On the sender's side it marks that
     * message and every earlier outgoing message in the same room as displayed, along with their
     * later versions. Returns true whenever the element is present, even if nothing could be
     * updated.
     */
    final boolean processDisplayedReceipt(ElvavoMessage elvavoMessage) {
        final MessageElementFactory.MessageReceipt receipt = (MessageElementFactory.MessageReceipt) elvavoMessage.getElement(MessageElementType.DISPLAYED_RECEIPT);
        if (receipt == null) {
            return false;
        }
        final String messageId = receipt.getId();

        if (TextUtils.isEmpty(messageId)) {
            Log.error(logTag, "[processDisplayedReceipt] message id in receipt is empty!");
            return true;
        }
        final DBChatMessage message = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, new ManagedObjectContext());
        if (message == null) {
            Log.error(logTag, String.format("[processDisplayedReceipt] failed to find message, id: %s ", messageId));
            return true;
        }
        final DBChatRoom room = ManagedObjectFactory$ChatRoom.getOrCreateRoom(message.getRoomId(), false, new ManagedObjectContext());
        if (room == null) {
            Log.error(logTag, String.format("[processDisplayedReceipt] failed to find room, id: %s", message.getRoomId()));
            return true;
        }

        // Processing happens when the named message is outgoing, or when the room is a group and
        // the receipt did not come from the multicast id.
        boolean processReceipt = false;
        // Processing receipt by sender side
        if (message.getDirection() == IM800Message.MessageDirection.OUTGOING ||
                (room.getType() == ElvavoChatType.GROUP && !TextUtils.equals(ChatConstant.getMulticastId(), elvavoMessage.getFrom()))) {
            processReceipt = true;
        }

        if (processReceipt) {
            // Find all unread outgoing messages and mark them as read
            String[] params = new String[4];
            params[0] = message.getRoomId();
            params[1] = String.valueOf(IM800Message.MessageDirection.OUTGOING.ordinal());
            // Parameters are compared as strings: direction as its enum ordinal, status as its
            // enum name. A message with no date uses -2, so only rows dated -2 or earlier match.
            params[2] = String.valueOf(message.getDateOrDefault(-2L));
            params[3] = IM800Message.MessageStatus.OUTGOING_CLIENT_DISPLAYED.name();
            final ManagedObjectContext context = new ManagedObjectContext();
            List<DBChatMessage> unreadMessages = context.query(ElvavoTable.ChatMessage, "roomId=? AND direction=? AND date<=? AND status!= ?", params);
            if (unreadMessages.isEmpty()) {
                Log.error(logTag, String.format("[processDisplayedReceipt] failed to find unread outgoing messages in room: " +
                        "%s before row id: %s ", message.getRoomId(), message.getId()));
                return true;
            }
            for (DBChatMessage unreadMessage : unreadMessages) {
                unreadMessage.setStatus(IM800Message.MessageStatus.OUTGOING_CLIENT_DISPLAYED);
                // The named message is marked displayed only when the query returns at least one
                // row, because an empty result returns earlier.
                message.setStatus(IM800Message.MessageStatus.OUTGOING_CLIENT_DISPLAYED);
                markChainDisplayed(context, unreadMessage);
                Log.debug(logTag, "[processDisplayedReceipt] message is read! id = " + unreadMessage.getMessageId());
            }
            context.save();
        } else {
            Log.error(logTag, "[processDisplayedReceipt] invalid message! id = " + messageId);
        }
        return true;
    }

    /**
     * Follows nextVersionId from the given row, marking each later version displayed. It stops at
     * a missing row or the first version whose status is incoming.
     */
    private void markChainDisplayed(ManagedObjectContext context, DBChatMessage unreadMessage) {
        String msgId = unreadMessage.getNextVersionId();
        while (!TextUtils.isEmpty(msgId)) {
            DBChatMessage msg = ManagedObjectFactory$ChatMessage.findOrCreateMessage(msgId, false, false, context);
            if (msg == null || msg.getStatus().isIncoming())
                break;
            msg.setStatus(IM800Message.MessageStatus.OUTGOING_CLIENT_DISPLAYED);
            msgId = msg.getNextVersionId();
        }
    }

    /**
     * Returns true for any packet with an XMPP error. The message row is looked up, or created, by
     * the packet's id. An incoming row becomes INCOMING_INVALID; an outgoing row still processing
     * or delivering becomes OUTGOING_DELIVERY_FAILED, and any other outgoing status is left as is.
     * The context is saved either way.
     */
    final boolean processError(ElvavoMessage elvavoMessage) {
        final XMPPError error = elvavoMessage.error;
        if (error != null) {
            String messageId = elvavoMessage.getMessageId();
            XMPPError.Type xmppErrorType = error.getType();
            String xmppErrorCondition = error.getCondition();
            String xmppErrorMessage = error.getMessage();

            Log.error("MessageListener", "[processError]"
                    + " messageId:" + messageId
                    + " xmppErrorType:" + xmppErrorType
                    + " xmppErrorCondition:" + xmppErrorCondition
                    + " xmppErrorMessage:" + xmppErrorMessage);

            ManagedObjectContext context = new ManagedObjectContext();

            DBChatMessage chatMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, true, context);
            if (chatMessage != null) {
                IM800Message.MessageStatus messageStatus = chatMessage.getStatus();
                IM800Message.MessageDirection messageDirection = chatMessage.getDirection();

                Log.error("MessageListener", "[processError]"
                        + " messageId:" + messageId
                        + " messageStatus:" + messageStatus
                        + " messageDirection:" + messageDirection);

                if (messageDirection == IM800Message.MessageDirection.INCOMING) {
                    Log.error("MessageListener", "[processError] XMPPError found in incoming message!");
                    chatMessage.setStatus(IM800Message.MessageStatus.INCOMING_INVALID);
                } else if (messageDirection == IM800Message.MessageDirection.OUTGOING) {
                    Log.error("MessageListener", "[processError] XMPPError found in outgoing message!?");
                    switch(messageStatus) {
                        case OUTGOING_PROCESSING:
                        case OUTGOING_DELIVERING:
                            chatMessage.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
                            break;
                        default:
                            // ignore message update
                    }
                }
            }

            context.save();

            return true;
        }

        return false;
    }

	/**
	 * Returns true for the four gift types and false for everything else. For gifts, the message
	 * body becomes the gift's content JSON and a Nick element carries the gift's name.
	 */
	private boolean processGiftNotification(ElvavoPushNotification pushNotification, ElvavoMessage elvavoMessage)
	{
        boolean processed = true;

	    ElvavoPushNotificationType notificationType = pushNotification.getNotificationType();

		/*
		 * Handle gift messages
		 */
		switch (notificationType)
		{
			case GiftSent:
			case SocialGiftSent:
			case GiftReceived:
			case SocialGiftReceived:
			{
				GiftNotification giftNotification = (GiftNotification) pushNotification;

				elvavoMessage.setBody(giftNotification.getContentJson());

                MessageElementFactory.Nick nick =  new MessageElementFactory.Nick();
                nick.setNickname(giftNotification.getName());
                elvavoMessage.addElement((ElvavoMessage.MessageElement) nick);

                // Only received gifts record a store transaction. Sent gifts just rewrite the
                // message.
                if (giftNotification.getDirection().equals(GiftNotification.Direction.RECEIVED))
                {
					/*
					 * GiftReceived, Add the StoreTransaction
					 */
                	claimGiftTransaction(pushNotification);
                }

                // Social gifts also carry the identity of the other party and pin the message to
                // that peer's room.
                if (giftNotification.isSocial()) {
                    attachGiftIdentity(pushNotification, elvavoMessage);
                }
				break;
			}

            default:
            {
                // Since we only care about gift, other than those are not processed in anyway
                processed = false;
            }
		}

        return processed;
	}

    private void attachGiftIdentity(ElvavoPushNotification pushNotification, ElvavoMessage elvavoMessage) {
        // The notification must implement ToElvavoIdentityInterface. getPeer() must return a
        // member, or describe() throws.
        ElvavoIdentity elvavoIdentity = ((ToElvavoIdentityInterface)pushNotification).toElvavoIdentity();
        if (elvavoIdentity != null) {
            elvavoMessage.setIdentity(elvavoIdentity);
        }

        // Explicitly set the room id
        final ElvavoChatMember elvavoChatMember = elvavoMessage.getPeer();
        // The room id comes from the peer after the identity has been set, so it reflects the
        // identity taken from the notification.
        final String roomId = elvavoChatMember.describe();
        elvavoMessage.getChatMessage().setRoomId(roomId);
    }

    /**
     * The notification must implement ToServerApplyingInterface, or the cast throws
     * ClassCastException. The transaction named by the applying item is written as
     * ClaimedNotViewed when it is missing or not yet claimed; an already claimed transaction is
     * left untouched, and a null applying does nothing.
     */
    private void claimGiftTransaction(final ElvavoPushNotification pushNotification)
    {
        final ServerApplying serverApplying = ((ToServerApplyingInterface)pushNotification).getApplying();
        if (serverApplying != null) {
            final ManagedObjectContext context = new ManagedObjectContext();
            final String giftTransactionId = serverApplying.getItem();
            DBStoreTransaction transaction = ManagedObjectFactory$StoreTransaction.findTransactionById(giftTransactionId, context);
            if (transaction == null) {
                // Create a new transaction in the state of ClaimedNotViewed, since this is a received gift
                ManagedObjectFactory$StoreTransaction.applyServerApplyingInContext(
                        serverApplying, DBStoreTransaction$TransactionState.ClaimedNotViewed, context, true);
                context.save();
            } else if (!transaction.isClaimed()) {
                // Create a new transaction in the state of ClaimedNotViewed, since this is a received gift
                ManagedObjectFactory$StoreTransaction.applyServerApplyingInContext(
                        serverApplying, DBStoreTransaction$TransactionState.ClaimedNotViewed, context, true);
                context.save();
            }
        }
    }

    /**
     * Records the user's role in the channel through the CCC helper, with the invite's jid and
     * timestamp.
     */
    private void subscribeChannelMember(String channelId, ElvavoChatMember.Role role, String channelJid, long timestamp) {
        ElvavoCCC.handleRoleUpdate(channelId, role, channelJid, false, timestamp);
    }

    /**
     * Sets the delayed message counter back to zero, so the next batch counts from 1 again.
     */
    public static void resetOfflineCounter() {
        Log.info(logTag, "Reset Offline Message Counter");
        offlineMessageCount = 0;
    }
}
