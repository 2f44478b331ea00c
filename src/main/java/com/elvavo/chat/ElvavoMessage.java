/*
 * Wraps one chat message so it can move between an XMPP Message packet, its stored rows (a
 * DBChatMessage plus optional media, SMS and geolocation rows) and the rest of the chat code.
 * Incoming packets go through fromXmpp, which copies the packet's extensions and, for a new row,
 * lets bindPacket set type, room, date and content type. insertToDb then resolves participants,
 * fills the rows by content type and saves them through the message's own ManagedObjectContext.
 * Outgoing messages start from createOutgoing or clone and are sent with toXmpp, while
 * fromDatabase and fromCursor rebuild messages from stored rows. A static map of weak references
 * lets each id reuse one live instance.
 */
package com.elvavo.chat;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.connect.impl.ApplicationDaemon;
import com.elvavo.connect.object.IElvavoPacket;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.database.DBChatRoom;
import com.elvavo.database.DBGeoLocation;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.DBSmsMessage;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.database.ManagedObjectFactory$SmsMessage;
import com.elvavo.database.ManagedObjectFactory$MediaItem;
import com.elvavo.notification.ElvavoPushNotification;
import com.elvavo.utils.ElvavoPhoneUtil;
import com.elvavo.utils.ElvavoSimpleCrypto;
import com.elvavo.utils.ElvavoStringUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$ChatParticipant;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.database.ManagedObjectFactory$GeoLocation;
import com.elvavo.database.ManagedObjectFactory$ElvavoRateTable;

/**
 * Define the Message Container here!
 * <p/>
 * Container API
 **/
public class ElvavoMessage implements IM800Message, IElvavoPacket, Cloneable {
    private static final String TAG = ElvavoMessage.class.getSimpleName();
    /**
     * Holds every element of the message in the order added; getElement and findExtension return
     * the first one matching a name and namespace. The copy-on-write list lets it be iterated
     * while other threads add elements.
     */
    protected final List<PacketExtension> extensions = Lists.newCopyOnWriteArrayList();
    /**
     * Shared by all instances: maps a message id to a weakly held instance so fromCursor can hand
     * back the same live object for an id. Values don't keep messages alive; an entry whose
     * message was collected stays until it is overwritten, and within this class only insertToDb's
     * not-saved path removes entries.
     */
    public static final Map<String, WeakReference<ElvavoMessage>> messageCache = Maps.newConcurrentMap();
    /**
     * Per-message unit of work: rows are created in or attached to it, and insertToDb or
     * setMediaPath writes them by calling save.
     */
    protected final ManagedObjectContext context = new ManagedObjectContext();
    /**
     * The backing row; most getters and setters read or write it directly, so a factory method
     * must set it before they are used.
     */
    protected DBChatMessage chatMessage = null;
    protected String userId = null;//refers to current user xmpp userId
    protected String from = null;//refers to who send this message
    protected String to = null;//refers to who this message is sent to
    protected String body = null;
    protected String subject = null;
    protected String packetId = null;
    /**
     * Time to live in seconds, set by bindPacket from the ephemeral element or by fromDatabase
     * from the media row.
     */
    protected int ephemeralTtl = 0;
    /**
     * Filled from the message-record element in bindPacket, next to the record id that goes onto
     * the row.
     */
    protected String previousRecordId = null;
    protected ElvavoPushNotification pushNotification = null;
    protected XMPPError error = null;
    /**
     * Companion rows, created lazily by ensureMediaItem, ensureSmsMessage and saveLocation or
     * loadGeoLocation; initOutgoing clears them so a new outgoing row gets its own.
     */
    private DBMediaItem mediaItem;
    private DBSmsMessage smsMessage;
    private DBGeoLocation geoLocation;

    //--- helper properties ---//
    boolean forceUpdate = false;

    /**
     * Private so instances come only from the factory methods, which set userId and chatMessage
     * that the rest of the class relies on.
     */
    private ElvavoMessage() {

    }

    /**
     * Builds a message for an incoming packet. The id used to find or create the row comes from
     * resolveMessageId, which at this point sees only the copied extensions and packetId, so a
     * receipt packet maps onto the row of the message it acknowledges rather than onto its own
     * packet id. Only a row that is new and reports isNormal is filled in by bindPacket; otherwise
     * the stored row is kept as it is.
     */
    public static ElvavoMessage fromXmpp(Message xmppMessage) {

        ElvavoMessage newMessage = new ElvavoMessage();
        newMessage.userId = ElvavoDatabase$User.currentUser.getString();
        // A packet without an id gets one from the user id and the clock, e.g. user "u1" at 1000
        // gives "u11000", so resolveMessageId has a fallback.
        if (xmppMessage.getPacketID() == null) {
            xmppMessage.setPacketID(newMessage.userId + System.currentTimeMillis());
        }

        newMessage.packetId = xmppMessage.getPacketID();
        // Extensions must be copied before the row lookup below, because resolveMessageId searches
        // them for receipt ids.
        Collection<PacketExtension> extensions = xmppMessage.getExtensions();
        if (extensions != null && !extensions.isEmpty()) {
            newMessage.extensions.addAll(extensions);
        }

        newMessage.chatMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(newMessage.resolveMessageId(), true, newMessage.context);
        newMessage.error = xmppMessage.getError();

        String subject = xmppMessage.getSubject();
        if (!TextUtils.isEmpty(subject)) {
            newMessage.subject = subject;
        }

        // Resources are stripped, so "a@host/phone" is kept as "a@host"; an empty result leaves
        // from or to null.
        String from = StringUtils.parseBareAddress(xmppMessage.getFrom());
        if (!TextUtils.isEmpty(from)) {
            newMessage.from = from;
        }

        String to = StringUtils.parseBareAddress(xmppMessage.getTo());
        if (!TextUtils.isEmpty(to)) {
            newMessage.to = to;
        }

        // from and to are set before this point because bindPacket's one-to-one branch derives the
        // room id from the peer, which for an incoming message is built from from.
        boolean shouldBind = (newMessage.chatMessage.isNew() && newMessage.chatMessage.isNormal());
        if (shouldBind) {
            Log.debug(TAG, "Saving info for this message!");
            bindPacket(newMessage, xmppMessage);
        }

        Log.debug(TAG, String.format("Build Elvavo Message from Packet. Msg ID: %s", newMessage.toString()));
        return newMessage;
    }

    /**
     * Fills a new row from an incoming packet: message type, room id, date, direction, thread,
     * body and content type, then the media and geolocation rows. Content type is set in steps and
     * each later step wins: normal, then location from a feature code, then the resource kind,
     * then the file's MIME type, then ephemeral. For instance a packet with a location feature and
     * an embedded "image/jpeg" file ends as image. The message is cached at the end under its
     * resolved id.
     */
    public static void bindPacket(ElvavoMessage newMessage, Message packet) {

        // Starts as error and stays so when the packet type has no matching MessageType or the
        // lookup throws; the exception is swallowed.
        IM800Message.MessageType messageType = IM800Message.MessageType.error;
        try {
            messageType = MessageType.fromName(packet.getType().name());
        } catch (Exception e) {
            // ignores
        }
        newMessage.chatMessage.setMessageType(messageType);

        switch (messageType) {
            case groupchat:
                // Group messages take their room from the room element; with no such element the
                // room id is left unset.
                String roomId = getRoomId(packet);
                if (!TextUtils.isEmpty(roomId)) {
                    newMessage.chatMessage.setRoomId(roomId);
                }
                break;
            case chat:
                // One-to-one messages use the other party's described member as room id; when
                // getPeer finds no address it returns null and the room stays unset.
                ElvavoChatMember peer = newMessage.getPeer();
                if (peer != null) {
                    newMessage.chatMessage.setRoomId(peer.describe());
                }
                break;
            default:
                break;
        }

        // The stored date is the time the packet is bound (its arrival) minus
        // ApplicationDaemon.lastConnectTime. For example, 5000 minus 200 is stored as 4800.
        newMessage.chatMessage.setDate(System.currentTimeMillis() - ApplicationDaemon.lastConnectTime);
        // Direction is fixed as incoming after the room switch, and content type is reset to
        // normal before the extensions are read so they can refine it.
        newMessage.chatMessage.setDirection(MessageDirection.INCOMING);
        newMessage.setContentType(MessageContentType.normal);
        // The packet thread is stored through setDbBody in the reply-message-id column, which
        // getThreadId reads back for toXmpp.
        newMessage.setDbBody(packet.getThread());

        String body = packet.getBody();
        if (!TextUtils.isEmpty(body)) {
            newMessage.body = body;
        }

        EmbeddedResource embeddedResource = null;

        Collection<PacketExtension> incomingExtension = packet.getExtensions();
        // Matches by element name and namespace, ignoring case; when several resource elements
        // arrive, the last one is kept.
        for (PacketExtension extension : incomingExtension) {
            String namespace = extension.getNamespace();
            String elementName = extension.getElementName();

            if (MessageElementType.RESOURCE.getName().equalsIgnoreCase(elementName) && MessageElementType.RESOURCE.getNamespace().equalsIgnoreCase(namespace)) {
                embeddedResource = (EmbeddedResource) extension;

            } else if (MessageElementType.MESSAGE_RECORD.getName().equalsIgnoreCase(elementName) && MessageElementType.MESSAGE_RECORD.getNamespace().equalsIgnoreCase(namespace)) {
                MessageElementFactory.MessageRecord messageRecord = (MessageElementFactory.MessageRecord) extension;
                newMessage.setRecordId(messageRecord.getRecordId());
                newMessage.setPreviousRecordId(messageRecord.getPreviousRecordId());

            } else if (MessageElementType.FEATURE.getName().equalsIgnoreCase(elementName) && MessageElementType.FEATURE.getNamespace().equalsIgnoreCase(namespace)) {
                MessageElementFactory.Feature feature = (MessageElementFactory.Feature) extension;
                if (feature.getFeatureCodes() != null) {
                    // Any one feature code equal to the location-sharing value is enough; the loop
                    // stops at the first match.
                    for (int code : feature.getFeatureCodes()) {
                        if (ChatFeatureType.SHARING_LOCATION.getValue() == code) {
                            newMessage.setContentType(MessageContentType.location);
                            break;
                        }
                    }
                }

            }
        }

        // getGeoLocation searches the copied extensions; a location element is written to its own
        // row even when no feature code marked the message as location.
        MessageElementFactory.GeoLocation geoLocation = newMessage.getGeoLocation();
        if (geoLocation != null) {
            newMessage.saveLocation(geoLocation);
        }

        if (embeddedResource != null) {

            // A remote resource is typed by its element class; a remote resource of any other
            // class keeps the content type from earlier steps.
            EmbeddedResource.ResourceType type = embeddedResource.getType();
            if (type != null) {
                switch (type) {
                    case animation:
                        newMessage.setContentType(MessageContentType.animation);
                        break;
                    case sticker:
                        newMessage.setContentType(MessageContentType.sticker);
                        break;
                    case voice_sticker:
                        newMessage.setContentType(MessageContentType.voice_sticker);
                        break;
                    case zalnomex:
                        newMessage.setContentType(MessageContentType.zalnomex);
                        break;
                    case remote:
                        if (embeddedResource instanceof MessageElementFactory.EmbeddedYouKuResource) {
                            newMessage.setContentType(MessageContentType.youku);
                        } else if (embeddedResource instanceof MessageElementFactory.EmbeddedYouTubeResource) {
                            newMessage.setContentType(MessageContentType.youtube);
                        } else if (embeddedResource instanceof MessageElementFactory.EmbeddedITunesResource) {
                            newMessage.setContentType(MessageContentType.itunes);
                        }
                        break;
                    default:
                        break;
                }
            }

            // ensureMediaItem only creates a media row when the content type just set counts as
            // media, which is why the type is chosen first; with no media row the resource is not
            // stored.
            if (newMessage.ensureMediaItem()) {
                newMessage.mediaItem.setEmbeddedResource(embeddedResource);
            }
        }

        MessageElementFactory.EmbeddedFile incomingFile = newMessage.getEmbeddedFile();
        if (incomingFile != null) {
            //embedded file is always a kind of media message
            newMessage.setContentType(mimeToContentType(incomingFile.mimeType));

            // Same order rule: the content type from the MIME type is set first so ensureMediaItem
            // can create the row that receives the file's metadata.
            if (newMessage.ensureMediaItem()) {
                newMessage.mediaItem.copyFrom(incomingFile);
            }
        }

        // Read incoming Embedded Data
        MessageElementFactory.EmbeddedData incomingData = newMessage.getEmbeddedData();
        if (incomingData != null) {
            // Data carrying an ephemeral element switches the content type to ephemeral and keeps
            // the element's ttl in ephemeralTtl.
            MessageElementFactory.Ephemeral incomingEphermeral = (MessageElementFactory.Ephemeral) newMessage.getElement(MessageElementType.EPHEMERAL);
            if (incomingEphermeral != null) {
                newMessage.setContentType(MessageContentType.ephemeral);
                newMessage.setEphemeralTtl(incomingEphermeral.ttl);
                // For ephemeral messages the embedded data is replaced by the result of
                // ElvavoSimpleCrypto.decryptWithRandomKey before it is stored on the media item.
                incomingData.setData(ElvavoSimpleCrypto.decryptWithRandomKey(incomingData.data));
            }

            // Stored after any replacement above, so the media row holds the data as it stands at
            // this point.
            if (newMessage.ensureMediaItem()) {
                newMessage.mediaItem.setEmbeddedData(incomingData);
            }
        }

        Log.debug(TAG, "Message Bound Packet Info: " + newMessage.toString());

        // Keyed by resolveMessageId, the same id fromXmpp used to find the row.
        messageCache.put(newMessage.resolveMessageId(), new WeakReference<ElvavoMessage>(newMessage));
    }

    /**
     * chatMessage must be non-null. A group message with a room id carries it in a room element.
     */
    public static Message toXmpp(ElvavoMessage message) {
        // Builds a fresh Smack packet from the fields and extensions without changing the message;
        // the packet id is packetId when set, else the resolved id.
        Message xmppMessage = new Message();

        if (message.packetId != null) {
            xmppMessage.setPacketID(message.packetId);
        } else {
            xmppMessage.setPacketID(message.resolveMessageId());
        }

        if (message.from != null) {
            xmppMessage.setFrom(message.from);
        }

        if (message.to != null) {
            xmppMessage.setTo(message.to);
        }

        if (message.body != null) {
            xmppMessage.setBody(message.body);
        }

        // The Smack type is looked up by the enum constant's name, so both enums must share names
        // such as chat or groupchat.
        if (message.chatMessage.getMessageType() != null) {
            xmppMessage.setType(Message.Type.fromString(message.chatMessage.getMessageType().name()));
        }

        // The room element is added before the stored extensions, so it comes first in the packet.
        if (MessageType.groupchat == message.chatMessage.getMessageType() && message.chatMessage.getRoomId() != null) {
            xmppMessage.addExtension(roomExtension(message.chatMessage.getRoomId()));
        }
        if (message.getThreadId() != null) {
            xmppMessage.setThread(message.getThreadId());
        }

        if (message.subject != null) {
            xmppMessage.setSubject(message.subject);
        }

        if (message.error != null) {
            xmppMessage.setError(message.error);
        }

        // Every stored extension is sent as it is, including receipts and elements read from an
        // earlier packet or restored from the database.
        for (PacketExtension extension : message.extensions) {
            xmppMessage.addExtension(extension);
        }

        return xmppMessage;
    }

    /**
     * A group message names its room in a room element: <room xmlns="urn:elvavo:room"><id>GID</id></room>.
     * No provider is registered for it, so it arrives as a DefaultPacketExtension.
     */
    static final String ROOM_ELEMENT = "room";
    /**
     * Shared by roomExtension and getRoomId so the writing and reading sides agree on the element.
     */
    static final String ROOM_NAMESPACE = "urn:elvavo:room";

    static PacketExtension roomExtension(String roomId) {
        // The id becomes a child value named "id", e.g. room "g1" is written as <id>g1</id> inside
        // the room element.
        DefaultPacketExtension room = new DefaultPacketExtension(ROOM_ELEMENT, ROOM_NAMESPACE);
        room.setValue("id", roomId);
        return room;
    }

    /**
     * The room id a packet carries, or null.
     */
    static String getRoomId(Message packet) {
        // Returns null when the element is missing or was parsed into a class other than
        // DefaultPacketExtension.
        PacketExtension room = packet.getExtension(ROOM_ELEMENT, ROOM_NAMESPACE);
        return room instanceof DefaultPacketExtension ? ((DefaultPacketExtension) room).getValue("id") : null;
    }

    public String toXml() {
        // Serializes a freshly built packet, so the result reflects the current fields and
        // extensions.
        return toXmpp(this).toXML().toString();
    }

    /**
     * Looks the row up with the create flag false and hands it to fromDatabase, which dereferences
     * the row at once.
     */
    public static ElvavoMessage loadByPacketId(String packetId, ManagedObjectContext context) {

        DBChatMessage dbMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(packetId, false, context);
        return ElvavoMessage.fromDatabase(dbMessage);
    }

    /**
     * Rebuilds a message from a stored row: participant ids become from and to, content becomes
     * the body, tags, record id and thread are restored, and file, data, resource or geolocation
     * rows are turned back into elements so getElement sees them as on a received packet. The
     * row's content type must be non-null, as it is read through ensureMediaItem and switched on.
     * The row is attached to this message's context at the end so a later save includes it.
     */
    public static ElvavoMessage fromDatabase(DBChatMessage dbMessage) {
        ElvavoMessage newMessage = new ElvavoMessage();
        newMessage.userId = ElvavoDatabase$User.currentUser.getString();
        newMessage.chatMessage = dbMessage;
        newMessage.packetId = newMessage.chatMessage.getMessageId();

        long senderId = newMessage.chatMessage.getSenderId();
        long receipientId = newMessage.chatMessage.getRecipientId();

        // -1 marks a missing participant; an id with no matching row also leaves from or to null.
        if (-1L != senderId) {
            DBChatParticipant dbSenderParticipant = (DBChatParticipant) newMessage.context.findById(ElvavoTable.ChatParticipant, senderId);
            if (null != dbSenderParticipant) {
                newMessage.setFrom(dbSenderParticipant.getJid());
            }
        }

        if (-1L != receipientId) {
            DBChatParticipant dbRecipientParticipant = (DBChatParticipant) newMessage.context.findById(ElvavoTable.ChatParticipant, receipientId);
            if (null != dbRecipientParticipant) {
                newMessage.setTo(dbRecipientParticipant.getJid());
            }
        }

        if (newMessage.chatMessage.getContent() != null) {
            newMessage.body = newMessage.chatMessage.getContent();
        }

        // The stored tags are re-added as an element; addElement ignores null or a value that is
        // not a packet extension.
        newMessage.addElement((MessageElement) newMessage.chatMessage.getTags());
        newMessage.setRecordId(dbMessage.getRecordId());
        // The reply-message-id column feeds the thread back through setDbBody, the reverse of
        // bindPacket.
        newMessage.setDbBody(dbMessage.getReplyMessageId());

        MessageContentType contentType = newMessage.chatMessage.getContentType();

        // Location messages only load their geolocation row; every other type tries the media row
        // first and uses the SMS row only when there is no media row and the type is sms.
        if (MessageContentType.location == contentType) {
            newMessage.loadGeoLocation();
        } else {
            if (newMessage.ensureMediaItem()) {
                if (contentType.isFile()) {
                    MessageElementFactory.EmbeddedFile messageFile = MessageElementFactory.EmbeddedFile.fromMediaItem(newMessage.mediaItem);
                    if (messageFile != null) {
                        newMessage.addElement(messageFile);
                    }
                }

                MessageElementFactory.EmbeddedData messageData = newMessage.mediaItem.getEmbeddedData();
                if (messageData != null) {
                    newMessage.addElement(messageData);
                }

                EmbeddedResource messageResource = newMessage.mediaItem.getEmbeddedResource();
                if (messageResource != null) {
                    newMessage.addElement(messageResource);
                }
                // Only ephemeral messages restore their ttl from the media row; other types keep
                // 0.
                switch (contentType) {
                    case ephemeral:
                        newMessage.ephemeralTtl = newMessage.mediaItem.getEphemearlTtl();
                        break;
                }
            } else if (contentType == MessageContentType.sms) {
                newMessage.ensureSmsMessage();
            }
        }
        newMessage.context.attach(newMessage.chatMessage);

        return newMessage;

    }

    /**
     * Returns the cached live instance for the cursor's messageId when it has not been collected,
     * so repeated reads of the same row share one object and its unsaved state. Otherwise the row
     * is loaded from the cursor, rebuilt with fromDatabase and cached under the same id, replacing
     * any cleared entry. The cursor must be on a row and have a messageId column.
     */
    public static ElvavoMessage fromCursor(Cursor cursor) {

        String packetId = cursor.getString(cursor.getColumnIndex("messageId"));
        WeakReference<ElvavoMessage> ref = messageCache.get(packetId);
        if (null != ref) {
            ElvavoMessage msg = ref.get();
            if (msg != null) {
                return msg;
            }
        }
        DBChatMessage dbMessage = ManagedObjectFactory.newChatMessage();
        dbMessage.loadFromCursor(cursor);
        ElvavoMessage message = fromDatabase(dbMessage);

        WeakReference<ElvavoMessage> newReference = new WeakReference<ElvavoMessage>(message);

        messageCache.put(cursor.getString(cursor.getColumnIndex("messageId")), newReference);
        return message;

    }

    /**
     * Precondition: userId must already be set, because it prefixes the id and becomes the sender.
     * For example, user "u1" at clock 1000 gives "u1.out.1000." followed by StringUtils.randomString(3).
     */
    public static ElvavoMessage initOutgoing(ElvavoMessage message) {

        // A new row in this message's context replaces any previous one, so a cloned message gets
        // a row of its own instead of writing over its source's row.
        message.chatMessage = (DBChatMessage) message.context.create(ElvavoTable.ChatMessage);
        message.chatMessage.setMessageId(message.userId + ".out." + generateMessageId());
        message.packetId = message.chatMessage.getMessageId();
        message.chatMessage.setDirection(MessageDirection.OUTGOING);
        message.chatMessage.setDate(message.chatMessage.getDate());
        message.setFrom(message.userId);
        // Clearing the companion rows makes getMediaItem and the other helpers look up or create
        // rows for the new id instead of reusing the source's.
        message.mediaItem = null;
        message.smsMessage = null;
        message.geoLocation = null;

        // Reset ids that may have been carried over from a cloned message.
        message.chatMessage.setReplyMessageId(null);
        message.chatMessage.setNextVersionId(null);
        message.chatMessage.setRecordId(null);

        return message;
    }

    /**
     * Sets userId first because initOutgoing builds the id and sender from it, then sets room and
     * type and caches the message under the new id.
     */
    public static ElvavoMessage createOutgoing(String roomId, IM800Message.MessageType messageType) {
        ElvavoMessage newMessage = new ElvavoMessage();
        newMessage.userId = ElvavoDatabase$User.currentUser.getString();
        initOutgoing(newMessage);
        newMessage.chatMessage.setRoomId(roomId);
        newMessage.chatMessage.setMessageType(messageType);
        WeakReference<ElvavoMessage> newReference = new WeakReference<ElvavoMessage>(newMessage);
        messageCache.put(newMessage.chatMessage.getMessageId(), newReference);
        return newMessage;
    }

    /**
     * Creates numOfMessages test messages in a room and inserts each through ElvavoChatRoom. Only
     * OUTGOING_SERVER_RECEIVED makes them outgoing from the current user to number; any other
     * status makes them incoming from number. Each is built with createOutgoing, so it carries an
     * outgoing-style id, and its direction is then overwritten.
     */
    public static void generateFakeMessages(String roomId, String number, int numOfMessages, String body, int PCEmoji, MessageStatus direction) {

        MessageDirection msgDir = MessageDirection.INCOMING;
        boolean incoming = true;
        if(direction == MessageStatus.OUTGOING_SERVER_RECEIVED){
            msgDir = MessageDirection.OUTGOING;
            incoming = false;
        }

        // Each pass draws 0 to 99: 0 to 5, six values in a hundred, make a sticker message;
        // otherwise a text message whose body gets the emoji codes when a second draw is at most
        // PCEmoji, so PCEmoji 10 gives about 11 in 100.
        for (int i = 0; i < numOfMessages; i++) {
            ElvavoMessage m = ElvavoMessage.createOutgoing(roomId, IM800Message.MessageType.chat);

            if (incoming) {
                m.setFrom(number);
                m.setTo(m.userId);
            } else {
                m.setFrom(m.userId);
                m.setTo(number);
            }

            // send sticker
            if (new Random().nextInt(100) <= 5) {
                m.getChatMessage().setDirection(msgDir);
                // updateStatus only moves the status forward, so a status not declared after the
                // new row's status is ignored.
                m.updateStatus(direction);
                m.setContentType(MessageContentType.sticker);

                // sending feature message
                int[] feature = {ChatFeatureType.SHARING_STICKER.getValue()};
                // mergeFeature unions the sticker code with any feature element already present.
                m.mergeFeature(new MessageElementFactory.Feature(feature));

                // sending fake sticker
                m.addElement(new EmbeddedResource(EmbeddedResource.ResourceType.valueOf("sticker"), "sheep-1", "sheep_001"));
            } else {
                m.getChatMessage().setDirection(msgDir);
                m.updateStatus(direction);
                m.setContentType(MessageContentType.normal);

                if (new Random().nextInt(100) <= PCEmoji) {
                    m.setBody(body + "[happy][laughing][rolling_on_the_floor][tears_of_joy][daydreaming]");
                } else {
                    m.setBody(body);
                }
            }
            // insert into CR
            ElvavoChatRoom cr = ElvavoChatRoom.getRoomById(m.getChatMessage().getRoomId());
            // Messages for a room id that has no ElvavoChatRoom are logged and not inserted.
            if (cr != null) {
                cr.insertMessage(m, null, false);
            } else {
                Log.error("Error on create fake message!");
            }
        }
    }

    public DBChatMessage getChatMessage() {
        return this.chatMessage;
    }

    /**
     * Creates the media row on demand for media content types; returns null for other types.
     */
    public DBMediaItem getMediaItem() {
        ensureMediaItem();
        return mediaItem;
    }

    /**
     * Creates the SMS row on demand, only when the content type is sms; null otherwise.
     */
    public DBSmsMessage getSmsMessage() {
        ensureSmsMessage();
        return smsMessage;
    }

    /**
     * Returns the SMS row without creating one, so it is null until something has asked for it.
     */
    public DBSmsMessage peekSmsMessage() {
        return smsMessage;
    }

    /**
     * Makes a new outgoing copy of this message. super.clone copies fields shallowly, so the copy
     * shares this message's extensions list, context and other references; initOutgoing then gives
     * it a new row and id in that shared context and clears the companion rows. Content, room,
     * content type, status and participant ids are copied onto the new row, then media data and
     * geolocation. The content type is set before getMediaItem so ensureMediaItem can create the
     * copy's media row.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ElvavoMessage newMessage = (ElvavoMessage) super.clone();
        ElvavoMessage.initOutgoing(newMessage);

        DBChatMessage destMessage = newMessage.getChatMessage();
        DBChatMessage sourceMessage = this.getChatMessage();

        String body = sourceMessage.getContent(); // the content column
        if (!TextUtils.isEmpty(body)) {
            // Only bodies of incoming messages are escaped; outgoing ones are copied unchanged.
            if(sourceMessage.getDirection() == IM800Message.MessageDirection.INCOMING){
            	//Escape Special chars when cloned incoming message
                body =  ElvavoStringUtils.escapeSpecialChars(body);
            }
            destMessage.setContent(body);
            newMessage.setBody(body);
        }

        destMessage.setRoomId(sourceMessage.getRoomId());
        destMessage.setContentType(sourceMessage.getContentType());
        destMessage.setStatus(sourceMessage.getStatus());
        destMessage.setSenderId(sourceMessage.getSenderId());
        destMessage.setRecipientId(sourceMessage.getRecipientId());

        DBMediaItem destMediaItem = newMessage.getMediaItem();
        DBMediaItem sourceMediaItem = this.getMediaItem();
        if (destMediaItem != null && sourceMediaItem != null) {

            // Ephemeral embedded data is not copied and the ttl is reset below, so a copied
            // ephemeral message carries neither.
            if (sourceMessage.getContentType() != MessageContentType.ephemeral) {
                destMediaItem.setEmbeddedData(sourceMediaItem.getEmbeddedData());
            }

            destMediaItem.copyFrom(sourceMediaItem);
            destMediaItem.setEmbeddedResource(sourceMediaItem.getEmbeddedResource());
            destMediaItem.setEphemearlTtl(0);//DO NOT copy the TTL from source message
            destMediaItem.setFileLocalPath(sourceMediaItem.getFileLocalPath());

            destMediaItem.setRoomId(sourceMediaItem.getRoomId());
            destMediaItem.setType(sourceMediaItem.getType());
        }

        // The source geolocation is looked up by the source id without creating a row and, when
        // found, saved as a new row under the copy's id.
        DBGeoLocation destGeoLocation = ManagedObjectFactory$GeoLocation.getOrCreateGeoLocation(sourceMessage.getMessageId(), false, context);
        if (destGeoLocation != null) {
            newMessage.saveLocation(destGeoLocation.toGeoLocation());
        }

        return newMessage;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public String getRoomId() {
        return chatMessage.getRoomId();
    }

    public void setRecordId(String recordId) {
        chatMessage.setRecordId(recordId);
    }

    public void setPreviousRecordId(String recordId) {
        this.previousRecordId = recordId;
    }

    public String getThreadId() {
        return chatMessage.getReplyMessageId();
    }

    /**
     * Writes the reply-message-id column, the one getThreadId reads; bindPacket stores the packet
     * thread here and fromDatabase reads it back.
     */
    public void setDbBody(String threadId) {
        chatMessage.setReplyMessageId(threadId);
    }

    public String getSummary() {
        return chatMessage.getNextVersionId();
    }

    public void setTtl(long editDate) {
        chatMessage.setEditDate(editDate);
    }

    public MessageContentType getContentType() {
        return chatMessage.getContentType();
    }

    public void setContentType(MessageContentType messageContentType) {
        chatMessage.setContentType(messageContentType);
    }

    public void setMessageType(MessageType messageType) {
        chatMessage.setMessageType(messageType);
    }


    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }


    public MessageElementFactory.EmbeddedData getEmbeddedData() {
        return (MessageElementFactory.EmbeddedData) getElement(MessageElementType.EMBEDDED_DATA);
    }

    public MessageElementFactory.EmbeddedFile getEmbeddedFile() {
        return (MessageElementFactory.EmbeddedFile) getElement(MessageElementType.EMBEDDED_FILE);
    }

    public EmbeddedResource getResource() {
        return (EmbeddedResource) getElement(MessageElementType.RESOURCE);
    }

    /**
     * Reads the local file path from the media row, creating that row first when the content type
     * is media; null for other types.
     */
    public String getMediaPath() {
        if (ensureMediaItem()) {
            return mediaItem.getFileLocalPath();
        } else {
            return null;
        }
    }

    /**
     * Unlike most setters, which only change memory until insertToDb saves, this saves the media
     * row at once; it does nothing when the content type has no media row.
     */
    public void setMediaPath(String mediaPath) {

        if (ensureMediaItem()) {
            mediaItem.setFileLocalPath(mediaPath);
            context.attach(mediaItem);
            context.save();
        }
    }

    /**
     * Only the in-memory value; insertMediaMessage takes the media row's ttl from the ephemeral
     * element instead.
     */
    public void setEphemeralTtl(int seconds) {

        ephemeralTtl = seconds;
    }

    /**
     * A geolocation element always counts as content. Otherwise the message is empty only when
     * body, data, file and resource are all missing and either there is no row or its action
     * status is not DELETE, so a bare delete action still counts as content. insertNormalMessage
     * uses this to skip saving.
     */
    public boolean hasContent() {
        boolean hasContent = true;

        MessageElementFactory.GeoLocation geoLocation = getGeoLocation();
        if (geoLocation != null) {
            hasContent = true;
        } else {
            hasContent = !(getBody() == null &&//
                    getEmbeddedData() == null &&//
                    getEmbeddedFile() == null &&//
                    getResource() == null &&//
                    (chatMessage == null || (IM800Message.ActionStatus.DELETE != chatMessage.getActionStatus())));
        }

        return hasContent;
    }

    /**
     * Picks the id a message stands for, first match wins: client receipt, server receipt,
     * displayed receipt, then the row's id, then packetId. A receipt therefore resolves to the id
     * of the message it confirms, e.g. a server receipt for "m1" gives "m1" even though its own
     * packet id differs. Returns null only when none of these is set.
     */
    public String resolveMessageId() {
        MessageElementFactory.MessageReceipt clientReceipt = (MessageElementFactory.MessageReceipt) getElement(MessageElementType.CLIENT_RECEIPT);
        if (null != clientReceipt) {
            return clientReceipt.getId();
        }

        MessageElementFactory.MessageReceipt serverReceipt = (MessageElementFactory.MessageReceipt) getElement(MessageElementType.SERVER_RECEIPT);
        if (null != serverReceipt) {
            return serverReceipt.getId();
        }

        MessageElementFactory.MessageReceipt displayedReceipt = (MessageElementFactory.MessageReceipt) getElement(MessageElementType.DISPLAYED_RECEIPT);
        if (null != displayedReceipt) {
            return displayedReceipt.getId();
        }

        if (null != chatMessage) {
            return chatMessage.getMessageId();
        }

        if (packetId != null) {
            return packetId;
        }

        return null;
    }

    /**
     * Classifies the message by checks in fixed order, first match wins: sms content, a
     * team-channel peer, group message type, a tag containing "notification", then the identity
     * element's chat type, with NATIVE when none applies. So an outgoing group message addressed
     * to a team-channel address is SYSTEM_TEAM, not GROUP. The peer address is to for outgoing
     * messages and from otherwise; chatMessage must be set.
     */
    public ElvavoChatType getChatType() {
        ElvavoChatType returnType = ElvavoChatType.NATIVE;
        IM800Message.MessageContentType contentType = getChatMessage().getContentType();

        // 1. Check SMS
        if (contentType == MessageContentType.sms) {
            returnType = ElvavoChatType.SMS;
            return returnType;
        }

        String targetJid;
        if (MessageDirection.OUTGOING == chatMessage.getDirection()) {
            targetJid = getTo();
        } else {
            targetJid = getFrom();
        }

        // 2. Check Team Channel
        if (targetJid != null && ChatConstant.isTeamChannel(targetJid)) {
            returnType = ElvavoChatType.SYSTEM_TEAM;
            return returnType;
        }

        // 3. Check by Message Type
        try {
            // An exception while reading the type is logged and the remaining checks still run.
            MessageType messageType = chatMessage.getMessageType();
            if (MessageType.groupchat == messageType) {
                returnType = ElvavoChatType.GROUP;
                return returnType;
            }
        } catch (Exception e) {
            Log.warn(TAG, e.getMessage(), e);
        }

        // 4. Check by Message Tag
        MessageElementFactory.MessageTags tags = (MessageElementFactory.MessageTags) getElement(MessageElementType.TAGS);
        if (tags != null) {
            String tag = tags.getTag();
            if (tag != null && tag.contains("notification")) {
                returnType = ElvavoChatType.SYSTEM_TEAM;
                return returnType;
            }
        }

        // 5. Check message identity
        ElvavoIdentity identity = getIdentity();
        if (identity != null) {
            returnType = identity.getChatType();
        }

        return returnType;
    }

    public ElvavoIdentity getIdentity() {
        return (ElvavoIdentity) getElement(MessageElementType.ELVAVO_IDENTITY);
    }

    public void setIdentity(ElvavoIdentity newIdentity) {
        addElement(newIdentity);
    }

    /**
     * Outgoing messages are from the current user, others from the from address; the address is
     * reduced to its bare form, so "a@host/res" becomes "a@host". Logs and returns null when no
     * address is known.
     */
    public ElvavoChatMember getSender() {

        String jid = null;
        if (MessageDirection.OUTGOING == chatMessage.getDirection()) {

            jid = ElvavoDatabase$User.currentUser.getString();
        } else {
            jid = getFrom();
        }

        if (jid == null) {
            Log.error(TAG, "getSender can NOT get sender's address");
            return null;
        }

        jid = StringUtils.parseBareAddress(jid);
        return new ElvavoChatMember(jid);
    }


    /**
     * Outgoing one-to-one messages go to the to address and incoming ones to the current user;
     * outgoing group messages have no single recipient and give null. The bare address is looked
     * up as a participant of the row's room with the create flag false; when none is found a
     * member is built from the address and typed SMS for sms chats and NATIVE for all others.
     */
    public ElvavoChatMember getRecipient() {

        String jid = null;

        if (MessageDirection.OUTGOING == chatMessage.getDirection()) {

            if (MessageType.groupchat == chatMessage.getMessageType()) {

                Log.error(TAG, "DO NOT create chat member for jid:" + getTo());
                return null;
            } else {

                jid = getTo();
            }
        } else {

            jid = ElvavoDatabase$User.currentUser.getString();
        }

        if (jid == null) {
            Log.error("can NOT get recipient's address");
            return null;
        }

        jid = StringUtils.parseBareAddress(jid);

        DBChatParticipant participant = ManagedObjectFactory$ChatParticipant.getOrCreateParticipantAndCommit(jid, getChatType(), getChatMessage().getRoomId(), false);
        ElvavoChatMember member = null;
        if (participant != null) {
            member = ElvavoChatMember.fromParticipant(participant);
        }

        if (member == null) {
            member = new ElvavoChatMember(jid);
            switch (getChatType()) {
                case SMS:
                    member.setType(ElvavoChatType.SMS);
                    break;
                default:
                    member.setType(ElvavoChatType.NATIVE);
                    break;
            }
        }

        return member;
    }

    /**
     * The other party of the conversation: the recipient when outgoing, the sender when incoming,
     * null for an outgoing group message.
     */
    public ElvavoChatMember getPeer() {
        if (MessageDirection.OUTGOING == chatMessage.getDirection()) {
            if (MessageType.groupchat == chatMessage.getMessageType()) {
                return null;
            } else {
                return getRecipient();
            }
        } else {
            return getSender();
        }
    }

    /**
     * True when a tags element's tag contains "notification" anywhere, e.g. "team_notification";
     * the instanceof check skips a matching element of another class.
     */
    public boolean isNotification() {

        PacketExtension extension = findExtension(MessageElementType.TAGS.getName(), MessageElementType.TAGS.getNamespace());
        if (extension != null && extension instanceof MessageElementFactory.MessageTags) {
            MessageElementFactory.MessageTags messageTags = (MessageElementFactory.MessageTags) extension;
            if (messageTags.getTag() != null && messageTags.getTag().contains("notification")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the request element once; repeated calls only log and don't add a second one.
     */
    public void addClientRequest() {
        MessageElement existingClientRequest = getElement(MessageElementType.CLIENT_REQUEST);
        if (existingClientRequest == null) {
            addElement(new MessageElementFactory.MessageReceipt(MessageElementType.CLIENT_REQUEST));
        } else {
            Log.debug("The message already contains CLIENT_REQUEST.");
        }
    }

    /**
     * Same once-only rule for the server request element.
     */
    public void addServerRequest() {
        MessageElement existingServerRequest = getElement(MessageElementType.SERVER_REQUEST);
        if (existingServerRequest == null) {
            addElement(new MessageElementFactory.MessageReceipt(MessageElementType.SERVER_REQUEST));
        } else {
            Log.debug("The message already contains SERVER_REQUEST.");
        }
    }


    public MessageElementFactory.GeoLocation getGeoLocation() {

        return (MessageElementFactory.GeoLocation) getElement(MessageElementType.XMPP_GEOLOC);
    }

    /**
     * Builds an empty element for the identity, addresses and the five chat-state types; any other
     * type gives null.
     */
    public static MessageElement createElement(MessageElementType type) {
        if (type.equals(MessageElementType.ELVAVO_IDENTITY)) {
            return new ElvavoIdentity();
        } else if (type.equals(MessageElementType.ELVAVO_ADDRESSES)) {
            return new MessageElementFactory.MessageAddresses();
        } else if (type.equals(MessageElementType.CHATSTATES_ACTIVE)) {
            return new MessageElementFactory.ChatState(MessageElementType.CHATSTATES_ACTIVE.getName());
        } else if (type.equals(MessageElementType.CHATSTATES_COMPOSING)) {
            return new MessageElementFactory.ChatState(MessageElementType.CHATSTATES_COMPOSING.getName());
        } else if (type.equals(MessageElementType.CHATSTATES_PAUSED)) {
            return new MessageElementFactory.ChatState(MessageElementType.CHATSTATES_PAUSED.getName());
        } else if (type.equals(MessageElementType.CHATSTATES_INACTIVE)) {
            return new MessageElementFactory.ChatState(MessageElementType.CHATSTATES_INACTIVE.getName());
        } else if (type.equals(MessageElementType.CHATSTATES_GONE)) {
            return new MessageElementFactory.ChatState(MessageElementType.CHATSTATES_GONE.getName());
        }

        return null;
    }

    /**
     * Returns the first extension matching the type's name and namespace, cast to whatever T the
     * caller expects. The cast is unchecked, so a class mismatch shows up where the caller uses
     * the result, not inside this method.
     */
    public <T extends ElvavoMessage.MessageElement> T getElement(MessageElementType type) {
        PacketExtension extension = findExtension(type.getName(), type.getNamespace());

        if (null != extension) {
            try {
                return (T) extension;
            } catch (Exception e) {
                Log.wtf("This element type casted to a wrong class : " + extension.getClass().getSimpleName(), e);
                return null;
            }
        } else {
            return null;
        }
    }

    public boolean hasReceiptRequest() {
        // Looks for the receipt request by its literal element name and namespace rather than
        // through a MessageElementType.
        return findExtension("request", "urn:xmpp:receipts") != null;
    }

    /**
     * Builds the reply that confirms packetId to this message's sender: a new outgoing message to
     * from, with its row id set to packetId, a client-receipt element carrying that id and type
     * normal. createOutgoing caches it under its generated id before the row id is replaced.
     * Returns null when packetId is null or from has no bare address.
     */
    public ElvavoMessage createClientReceipt(String packetId) {
        if (packetId == null) {
            return null;
        }

        if (StringUtils.parseBareAddress(getFrom()) == null) {
            Log.error(TAG, "CANNOT get from");
            return null;
        }

        ElvavoMessage receipt = ElvavoMessage.createOutgoing(chatMessage.getRoomId(), chatMessage.getMessageType());
        receipt.setTo(getFrom());
        receipt.getChatMessage().setMessageId(packetId);
        receipt.addExtension(new MessageElementFactory.MessageReceipt(MessageElementType.CLIENT_RECEIPT.getName(), MessageElementType.CLIENT_RECEIPT.getNamespace(), packetId));
        receipt.setMessageType(MessageType.normal);
        return receipt;
    }

    /**
     * Linear search over the element list: a null nameSpace matches nothing, while a null
     * elementName matches any element in the namespace. Null entries are logged with the whole
     * packet's XML and skipped.
     */
    protected PacketExtension findExtension(String elementName, String nameSpace) {
        if (nameSpace == null) {
            return null;
        }

        for (PacketExtension extension : extensions) {

            if (extension == null) {
                Log.error("Error!!!getExtension:element name:" + elementName + " namespace:" + nameSpace + " xml:" + toXml());
                continue;
            }

            if ((elementName == null || elementName.equals(extension.getElementName())) && nameSpace.equals(extension.getNamespace())) {
                return extension;
            }
        }
        return null;
    }


    /**
     * Read-only view of the live list, so later additions show through it.
     */
    protected List<PacketExtension> getExtensions() {
        return Collections.unmodifiableList(extensions);
    }

    public void addExtension(PacketExtension extension) {
        extensions.add(extension);
    }

    protected void removeExtension(PacketExtension extension) {
        extensions.remove(extension);
    }

    /**
     * Writes this message to the database and returns whether the save succeeded. Sender and
     * recipient ids are resolved for the room first, then the content type chooses how the rows
     * are filled; a message that is not to be stored is removed from messageCache and detached
     * instead. Any exception is logged and gives false unless it comes after save has already
     * returned true.
     */
    boolean insertToDb() {

        Log.debug("Inserting new Msg: " + this.toString());
        boolean result = false;

        try {
            ElvavoChatMember sender = getSender();
            ElvavoChatMember recipient = getRecipient();
            long senderId = -1;
            long recipientId = -1;
            ElvavoChatRoom chatRoom = null;

            // With no room id both participant ids stay -1 and no room is updated, but the message
            // can still be saved.
            String roomId = this.getChatMessage().getRoomId();
            if (roomId != null) {

                chatRoom = ElvavoChatRoom.getRoomById(roomId);
                if (chatRoom == null) {
                    Log.error("ChatRoom id = " + roomId + " not Exists! No Inserting!");
                    return false;
                } else if (chatRoom.getChatRoom().getType() == ElvavoChatType.GROUP) {
                    // Group rooms: the sender is looked up by identity when the message carries
                    // one, else by address, each path falling back to an identity lookup with null
                    // identity. Only when both fail is an inactive participant inserted with the
                    // room's version.
                    if (sender != null) {
                        senderId = -1L;
                        // A nickname element updates the stored nickname for the sender's address
                        // before the lookup.
                        MessageElementFactory.Nick nickElement = (MessageElementFactory.Nick) getElement(MessageElementType.XMPP_NICK);
                        if (nickElement != null && nickElement.getNickname() != null) {
                            ElvavoChatMember.updateNickname(sender.getJid(), nickElement.getNickname());
                        }

                        ElvavoIdentity messageIdentity = getIdentity();
                        DBChatParticipant dbP = null;
                        if (messageIdentity == null) {
                            dbP = ManagedObjectFactory$ChatParticipant.getParticipant(sender.getJid(), roomId);
                            if (dbP == null) {
                                dbP = ManagedObjectFactory$ChatParticipant.getParticipantByIdentity(sender.getJid(), roomId, null, null);
                            }
                        } else {
                            dbP = ManagedObjectFactory$ChatParticipant.getParticipantByIdentity(sender.getJid(), roomId, messageIdentity.getIdentityId(), messageIdentity.getChatType().name());
                            if (dbP == null) {
                                dbP = ManagedObjectFactory$ChatParticipant.getParticipantByIdentity(sender.getJid(), roomId, null, null);
                            }
                        }

                        if (dbP != null) {
                            senderId = dbP.getId();
                        } else {
                            Log.error("Cannot find sender chat participant, insert an inactive one!");
                            sender.setActive(false);
                            DBChatParticipant databaseChatParticipant = sender.insertToDatabase(roomId, chatRoom.getChatRoom().getVersion());
                            if (databaseChatParticipant != null) {
                                senderId = databaseChatParticipant.getId();
                            }
                        }
                    }

                    // The group recipient is only looked up, never inserted; getRecipient gives
                    // null for outgoing group messages, so there the id stays -1.
                    if (recipient != null) {
                        recipientId = -1L;
                        DBChatParticipant tmpP = ManagedObjectFactory$ChatParticipant.getParticipant(recipient.getJid(), roomId);
                        if (tmpP != null) {
                            recipientId = tmpP.getId();
                        }
                    }
                } else {

                    //resolve the sender and recipient chat participant id for one-to-one chat
                    long[] participantIds = resolveParticipantIds(sender, recipient);

                    // Index 0 holds the sender id, index 1 the recipient id.
                    senderId = participantIds[0];
                    recipientId = participantIds[1];
                }
            }

            // Tags go onto the row before the type dispatch so every saved type keeps them.
            MessageElementFactory.MessageTags tags = getElement(MessageElementType.TAGS);
            DBChatMessage receivedMessage = this.getChatMessage();
            receivedMessage.setTags(tags);
            MessageContentType messageType = this.getContentType();
            Log.debug(TAG, "Start inserting with Type: " + messageType);

            boolean shouldSave = false;
            // The content type picks how the rows are filled: text, json and location share one
            // path, sms prices the message first, resource types store the resource, feature
            // messages are never saved, and every other type, image, audio, video and file
            // included, goes through the media path. A null content type saves nothing.
            if (messageType != null) {
                switch (messageType) {
                    case normal:
                    case json:
                    case location:
                        shouldSave = insertNormalMessage(senderId, recipientId);
                        break;

                    case sms:
                        prepareSms();
                        shouldSave = insertNormalMessage(senderId, recipientId);
                        break;

                    case sticker:
                    case voice_sticker:
                    case animation:
                    case youtube:
                    case youku:
                    case itunes:
                    case zalnomex:
                        shouldSave = insertResourceMessage(senderId, recipientId);
                        break;

                    case feature:
                        shouldSave = false;
                        break;

                    default:
                        shouldSave = insertMediaMessage(senderId, recipientId);
                        break;
                }
            }

            // Saved messages are cached, the room's last message is updated and the location row
            // attached, and only then does context.save write everything.
            if (shouldSave) {
                WeakReference<ElvavoMessage> reference = new WeakReference<ElvavoMessage>(ElvavoMessage.this);
                messageCache.put(receivedMessage.getMessageId(), reference);
                if (chatRoom != null) {
                    updateRoom(receivedMessage, chatRoom);
                }
                MessageElementFactory.GeoLocation geoLocation = getGeoLocation();
                if (null != geoLocation) {
                    saveLocation(geoLocation);
                }

                Log.debug("Message going to save in DB!");
                result = context.save();

                // After the save the media row's thumbnail cache is refreshed.
                DBMediaItem savedMediaItem = getMediaItem();
                if (null != savedMediaItem) {

                    // Force cache Thumbnail after save
                    savedMediaItem.updateThumbnailCache(null);
                }

            } else {
                // Nothing is written: the message leaves the cache and the row and any geolocation
                // are detached from the context.
                Log.error("No need to insert! Remove message content.. Message: " + this.toString());
                messageCache.remove(receivedMessage.getMessageId());
                context.detach(this.chatMessage);
                if (null != geoLocation) {
                    context.detach(geoLocation);
                }
            }

        } catch (Exception e) {
            Log.error("Failed to insert message to database: " + this.toString());
            Log.error(e.getMessage(), e);
        }

        Log.debug("Message insert to DB Done: " + result);

        return result;
    }

    /**
     * One-to-one rooms insert both parties as participants of the room with version -1 and return
     * their ids; a missing member or failed insert gives -1. Returns {-1, -1} when the row has no
     * room id.
     */
    private long[] resolveParticipantIds(ElvavoChatMember sender, ElvavoChatMember recipient) {
        long[] returnIds = {-1, -1};
        DBChatParticipant participantSender;

        String roomId = this.getChatMessage().getRoomId();
        if (roomId != null) {
            if (sender != null) {
                MessageElementFactory.Nick nickElement = (MessageElementFactory.Nick) getElement(MessageElementType.XMPP_NICK);
                if (nickElement != null && nickElement.getNickname() != null) {
                    ElvavoChatMember.updateNickname(sender.getJid(), nickElement.getNickname());
                }
                participantSender = sender.insertToDatabase(roomId, -1);
            } else {
                participantSender = null;
            }

            DBChatParticipant participantRecipient;
            if (recipient != null) {
                participantRecipient = recipient.insertToDatabase(roomId, -1);
            } else {
                participantRecipient = null;
            }
            returnIds[0] = (participantSender != null ? participantSender.getId() : -1);
            returnIds[1] = (participantRecipient != null ? participantRecipient.getId() : -1);
        }

        return returnIds;
    }

    /**
     * Moves the status only forward, by enum order: a status declared after the stored one
     * replaces it, an earlier or equal one is ignored. The stored status must be non-null, as
     * Enum.compareTo throws on null.
     */
    public void updateStatus(MessageStatus status) {

        if (status.compareTo(chatMessage.getStatus()) > 0) {
            chatMessage.setStatus(status);
        }
    }

    /**
     * Fills the row for text-like messages and returns false only when hasContent finds nothing to
     * store. The date changes only for new or outgoing rows: a server delay stamp wins and is
     * stored minus lastConnectTime, e.g. 9000 minus 200 gives 8800; with no stamp a missing or
     * non-positive date becomes the current clock; a positive date is kept.
     */
    private boolean insertNormalMessage(long senderId, long recipientId) {
        DBChatMessage message = getChatMessage();
        if (!hasContent()) {
            Log.error("Avoid saving this message in DB: " + message.getMessageId());
            return false;
        }

        chatMessage.setContent(getBody());

        if (chatMessage.isNew() || chatMessage.getDirection() == MessageDirection.OUTGOING) {
            long dateByServer = -1;
            MessageElementFactory.MessageDelay delay = (MessageElementFactory.MessageDelay) getElement(MessageElementType.XMPP_DELAY);
            if (delay != null) {
                Date delayDate = delay.getAsDate();
                if (delayDate != null) {
                    dateByServer = delayDate.getTime();
                }
            }

            if (dateByServer != -1) {
                chatMessage.setDate(dateByServer - ApplicationDaemon.lastConnectTime);
                Log.debug(TAG, "insertNormalMessage " + chatMessage.getMessageId() + " delay time " + dateByServer);
            } else if (chatMessage.getDateOrDefault(-1L) <= 0) {
                long now = System.currentTimeMillis();
                chatMessage.setDate(now);
                Log.debug(TAG, "insertNormalMessage " + chatMessage.getMessageId() + " client time " + now);
            } else {
                Log.debug(TAG, "insertNormalMessage " + chatMessage.getMessageId() + " server time " + chatMessage.getDate());
            }
        }

        chatMessage.setSenderId(senderId);
        chatMessage.setRecipientId(recipientId);

        // An unsupported element turns the type to unsupport after the fields are set; the message
        // is still saved.
        MessageElementFactory.Unsupported unsupported = (MessageElementFactory.Unsupported) getElement(MessageElementType.UNSUPPORTED);
        if (unsupported != null) {
            setContentType(MessageContentType.unsupport);
        }

        return true;
    }

    /**
     * Copies an element's fields onto the geolocation row for this message id, creating it if
     * needed; latitude and longitude are stored as strings and a venue as JSON text. The row is
     * only attached here; insertToDb calls save afterwards.
     */
    private void saveLocation(MessageElementFactory.GeoLocation geoloc) {

        Log.debug(TAG, "Saving Message Location Info!");
        String messageId = getChatMessage().getMessageId();
        this.geoLocation = ManagedObjectFactory$GeoLocation.getOrCreateGeoLocation(messageId, true, this.context);

        geoLocation.setLatitude(String.valueOf(geoloc.getLatitude()));
        geoLocation.setLongitude(String.valueOf(geoloc.getLongitude()));
        geoLocation.setAccuracy(geoloc.getAccuracy());
        geoLocation.setArea(geoloc.getArea());
        geoLocation.setDescription(geoloc.getDescription());
        MessageElementFactory.GeoLocation.Venue geoVenue = geoloc.getVenue();
        if (null != geoVenue) {
            geoLocation.setText(geoVenue.toJsonString());
        }
        context.attach(geoLocation);
    }

    /**
     * Makes this message the room's last message when forceUpdate is set or the room's last update
     * is not later than the message date. With room time 5000, a message at 5000 or 6000 updates
     * it and one at 4000 does not. Only attaches the room; insertToDb saves it.
     */
    private void updateRoom(DBChatMessage receivedMessage, ElvavoChatRoom chatRoom) {

        DBChatRoom dbChatRoom = (DBChatRoom) chatRoom.getChatRoom();
        long date = receivedMessage.getDate();
        if (ElvavoMessage.this.forceUpdate || dbChatRoom.getLastUpdate().getTime() <= date) {

            dbChatRoom.setLastUpdate(date);
            dbChatRoom.setLastMessage(resolveMessageId());
            context.attach(chatRoom.dbRoom);
        }
    }

    /**
     * Prices an SMS before it is saved: the recipient address is normalized and parsed as a phone
     * number, and its region code drives the lookup of cost and segment count for the body. An
     * unparsable number leaves cost and segments at 0; the success count starts at 0 in every
     * case.
     */
    private void prepareSms() {
        Log.debug("Start preparing SMS message");
        DBSmsMessage smsMessageItem = getSmsMessage();
        if (smsMessageItem == null) {
            Log.wtf("SMS message cannot create SMS data?!");
            return;
        }

        int smsSegments = 0;
        double smsCost = 0;
        String smsBody = getBody();

        ElvavoChatMember receiver = this.getRecipient();
        Phonenumber.PhoneNumber phoneNumber = ElvavoPhoneUtil.parseNumber(ElvavoStringUtils.normalizeNumber(receiver.getJid()));
        if (phoneNumber == null) {
            //do nothing, the SMS cannot be send at all
            Log.wtf("How come the phone number is null!!");
        } else {
            // Holds the number's region code from the phone number library, not a room id.
            String roomId = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);

            smsCost = ManagedObjectFactory$ElvavoRateTable.getSmsCost(roomId, smsBody);
            smsSegments = ManagedObjectFactory$ElvavoRateTable.getSmsSegmentCount(roomId, smsBody);

        }

        smsMessageItem.setSmsCost(smsCost);
        smsMessageItem.setSmsCount(smsSegments);
        smsMessageItem.setSmsSuccessCount(0);
        return;
    }

    /**
     * Returns false, so nothing is saved, when the message has neither embedded data nor an
     * embedded file. Otherwise the date follows the same rule as insertNormalMessage, and data,
     * file metadata, ephemeral ttl and room id go onto the media row when the content type has
     * one.
     */
    private boolean insertMediaMessage(long senderId, long recipientId) {
        MessageElementFactory.EmbeddedData hasDataMessageElement = getElement(MessageElementType.EMBEDDED_DATA);
        MessageElementFactory.EmbeddedFile hasFileMessageElement = getElement(MessageElementType.EMBEDDED_FILE);
        MessageElementFactory.Ephemeral ephemeralMessageElement = getElement(MessageElementType.EPHEMERAL);

        if (hasDataMessageElement == null && hasFileMessageElement == null) {
            return false;
        } else {

            chatMessage.setContent(getBody());
            if (chatMessage.isNew() || chatMessage.getDirection() == MessageDirection.OUTGOING) {
                long dateByServer = -1;
                MessageElementFactory.MessageDelay delay = (MessageElementFactory.MessageDelay) getElement(MessageElementType.XMPP_DELAY);
                if (delay != null) {
                    Date delayDate = delay.getAsDate();
                    if (delayDate != null) {
                        dateByServer = delayDate.getTime();
                    }
                }

                if (dateByServer != -1) {
                    chatMessage.setDate(dateByServer - ApplicationDaemon.lastConnectTime);
                    Log.debug(TAG, "insertMediaMessage " + chatMessage.getMessageId() + " delay time " + dateByServer);
                } else if (chatMessage.getDateOrDefault(-1L) <= 0) {
                    long now = System.currentTimeMillis();
                    chatMessage.setDate(now);
                    Log.debug(TAG, "insertMediaMessage " + chatMessage.getMessageId() + " client time " + now);
                } else {
                    Log.debug(TAG, "insertMediaMessage " + chatMessage.getMessageId() + " server time " + chatMessage.getDate());
                }
            }

            chatMessage.setSenderId(senderId);
            chatMessage.setRecipientId(recipientId);

            if (ensureMediaItem()) {

                if (hasDataMessageElement != null) {
                    mediaItem.setEmbeddedData(hasDataMessageElement);
                }
                if (hasFileMessageElement != null) {
                    mediaItem.copyFrom(hasFileMessageElement);
                }
                if (ephemeralMessageElement != null) {
                    mediaItem.setEphemearlTtl(ephemeralMessageElement.ttl);
                }
                mediaItem.setRoomId(getChatMessage().getRoomId());
            }

            return true;
        }
    }

    /**
     * Returns true even without a resource element; the date follows the same rule as
     * insertNormalMessage. The resource and room id go onto the media row only when such a row
     * exists and a resource element is present.
     */
    private boolean insertResourceMessage(long senderId, long recipientId) {

        if (chatMessage.isNew() || chatMessage.getDirection() == MessageDirection.OUTGOING) {
            long dateByServer = -1;
            MessageElementFactory.MessageDelay delay = (MessageElementFactory.MessageDelay) getElement(MessageElementType.XMPP_DELAY);
            if (delay != null) {
                Date delayDate = delay.getAsDate();
                if (delayDate != null) {
                    dateByServer = delayDate.getTime();
                }
            }

            if (dateByServer != -1) {
                chatMessage.setDate(dateByServer - ApplicationDaemon.lastConnectTime);
                Log.debug(TAG, "insertResourceMessage " + chatMessage.getMessageId() + " delay time " + dateByServer);
            } else if (chatMessage.getDateOrDefault(-1L) <= 0) {
                long now = System.currentTimeMillis();
                chatMessage.setDate(now);
                Log.debug(TAG, "insertResourceMessage " + chatMessage.getMessageId() + " client time " + now);
            } else {
                Log.debug(TAG, "insertResourceMessage " + chatMessage.getMessageId() + " server time " + chatMessage.getDate());
            }
        }

        chatMessage.setRoomId(getChatMessage().getRoomId());
        chatMessage.setContent(getBody());
        chatMessage.setSenderId(senderId);
        chatMessage.setRecipientId(recipientId);

        if (ensureMediaItem()) {
            EmbeddedResource hasResourceMessageElement = getResource();

            if (hasResourceMessageElement != null) {
                mediaItem.setEmbeddedResource(hasResourceMessageElement);
                mediaItem.setRoomId(getChatMessage().getRoomId());
            }
        }

        return true;
    }

    /**
     * Updates a stored media row by message id through its own context, separate from any message
     * instance, and saves only when a row is found.
     */
    public static void updateMediaPath(String messageId, String mediaPath) {
        ManagedObjectContext context = new ManagedObjectContext();
        DBMediaItem mediaItem = ManagedObjectFactory$MediaItem.findByMessageId(messageId, context);
        if (mediaItem != null) {
            mediaItem.setFileLocalPath(mediaPath);
            context.save();
        }
    }

    /**
     * Adds the chat-state element for the state; each MessageState maps to a type that
     * createElement builds.
     */
    public void addState(MessageState state) {
        addExtension((PacketExtension) createElement(state.getElementType()));
    }

    /**
     * Ignores null and elements that are not packet extensions, without a duplicate check, unlike
     * addClientRequest.
     */
    public void addElement(MessageElement element) {

        if (element != null && element instanceof PacketExtension) {
            addExtension((PacketExtension) element);
        }

    }

    /**
     * Replaces an existing feature element with one holding the union of both code sets, e.g. {1,
     * 2} and {2, 3} give {1, 2, 3}; the HashSet drops duplicates and does not keep order. With no
     * existing element the new one is added as it is; non-feature arguments are ignored.
     */
    public void mergeFeature(MessageElement feature) {

        if (feature instanceof MessageElementFactory.Feature) {
            MessageElementFactory.Feature newFeature = (MessageElementFactory.Feature) feature;
            MessageElementFactory.Feature existingFeature = (MessageElementFactory.Feature) findExtension(MessageElementType.FEATURE.getName(), MessageElementType.FEATURE.getNamespace());

            if (existingFeature != null) {
                removeExtension(existingFeature);

                Set<Integer> featureCodes = Sets.newHashSet(Ints.asList(existingFeature.getFeatureCodes()));
                featureCodes.addAll(Ints.asList(newFeature.getFeatureCodes()));

                newFeature = new MessageElementFactory.Feature(Ints.toArray(featureCodes));
            }

            addExtension(newFeature);
        }
    }

    /**
     * Reports one state, checked in the order active, composing, gone, inactive, paused; the first
     * present wins, so a message holding both composing and paused reports composing.
     */
    public String getChatState() {
        MessageElementFactory.ChatState activeState = (MessageElementFactory.ChatState) getElement(MessageElementType.CHATSTATES_ACTIVE);
        if (activeState != null) {
            return activeState.getState();
        }

        MessageElementFactory.ChatState composingState = (MessageElementFactory.ChatState) getElement(MessageElementType.CHATSTATES_COMPOSING);
        if (composingState != null) {
            return composingState.getState();
        }

        MessageElementFactory.ChatState goneState = (MessageElementFactory.ChatState) getElement(MessageElementType.CHATSTATES_GONE);
        if (goneState != null) {
            return goneState.getState();
        }

        MessageElementFactory.ChatState inactiveState = (MessageElementFactory.ChatState) getElement(MessageElementType.CHATSTATES_INACTIVE);
        if (inactiveState != null) {
            return inactiveState.getState();
        }

        MessageElementFactory.ChatState pauseState = (MessageElementFactory.ChatState) getElement(MessageElementType.CHATSTATES_PAUSED);
        if (pauseState != null) {
            return pauseState.getState();
        }

        return null;
    }

    public String getMessageId() {
        return resolveMessageId();
    }

    @Override
    public ElvavoPacketError getPacketError() {
        // Wraps the error even when it is null, so callers get an object either way.
        return new ElvavoPacketError(error);
    }

    /**
     * Creates the media row once, only for content types that count as media, and keeps it; the
     * row's content type must be non-null. Returns whether a media row exists afterwards.
     */
    private boolean ensureMediaItem() {
        boolean hasMediaItem = true;

        if (mediaItem == null
                && chatMessage.getContentType().isMedia()
                && getChatMessage() != null) {

            mediaItem = ManagedObjectFactory$MediaItem.getOrCreateMediaItem(getChatMessage(), true, context);
        }

        if (null == mediaItem) {
            hasMediaItem = false;
        }

        return hasMediaItem;
    }

    /**
     * Uses a fresh context, so the loaded row is not attached to this message's context; its
     * element is added so getGeoLocation finds it.
     */
    private void loadGeoLocation() {

        geoLocation = ManagedObjectFactory$GeoLocation.getOrCreateGeoLocation(chatMessage.getMessageId(), false, new ManagedObjectContext());

        if (geoLocation != null) {
            addElement(geoLocation.toGeoLocation());
        }
    }

    /**
     * Creates the SMS row once, only for sms content, and reports whether one exists.
     */
    private boolean ensureSmsMessage() {
        boolean hasMessageItem = true;

        if (smsMessage == null
                && chatMessage.getContentType() == MessageContentType.sms) {

            smsMessage = ManagedObjectFactory$SmsMessage.findOrCreateSmsMessage(getChatMessage(), true, context);
        }

        if (null == smsMessage) {
            hasMessageItem = false;
        }

        return hasMessageItem;
    }

    public String getRoomKey() {
        return chatMessage.getRoomId();
    }

    public MessageStatus getStatus() {
        return chatMessage.getStatus();
    }

    /**
     * Wraps the stored millisecond value, which for incoming messages has lastConnectTime
     * subtracted.
     */
    public Date getDate() {
        return new Date(chatMessage.getDate());
    }

    public MessageDirection getDirection() {
        return getChatMessage().getDirection();
    }

    public MessageType getMessageType() {
        return chatMessage.getMessageType();
    }

    public ElvavoPushNotification getPushNotification() {
        return pushNotification;
    }

    @Override
    public String getMediaLocation() {
        return getMediaPath();
    }

    @Override
    public String toString() {

        // With no row an error is logged and Object's default text is returned.
        DBChatMessage dbChatMessage = getChatMessage();
        if (dbChatMessage == null) {
            Log.error("Missing Data for Message toString(). Message ID: " + resolveMessageId());
            return super.toString();
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Message in String! ID: ").append(resolveMessageId()).append(" Body: ").append(getBody()).append(" Current Status: ").//
                append(dbChatMessage.getActionStatus()).append(" Content Type: ").append(dbChatMessage.getContentType()).append(" Message type: ").//
                append(dbChatMessage.getMessageType()).append(" Status: ").append(dbChatMessage.getStatus());

        return stringBuilder.toString();
    }

    /**
     * Only these four types; groupchat_image is not counted here although getMimeType maps it to
     * JPEG.
     */
    public static boolean isMediaType(MessageContentType mediaType) {
        switch (mediaType) {
            case audio:
            case file:
            case image:
            case video:
                return true;
            default:
                return false;
        }
    }

    /**
     * The id is the millisecond clock, a dot, then StringUtils.randomString(3). At clock 1000 it starts with
     * "1000.".
     */
    public static String generateMessageId() {
        // Calls in the same millisecond differ only in the three random characters.
        StringBuilder sb = new StringBuilder();
        sb.append(System.currentTimeMillis());
        sb.append(".");
        sb.append(StringUtils.randomString(3));
        return sb.toString();
    }

    public static String getMimeType(MessageContentType contentType) {
        // A null type gives the generic binary MIME type.
        if (contentType == null) {
            return "application/octet-stream";
        }

        // Both image types map to JPEG, so mimeToContentType turns groupchat_image back into
        // image, not groupchat_image.
        switch (contentType) {
            case audio:
                return "audio/mp4a-latm";
            case video:
                return "video/mp4";
            case image:
            case groupchat_image:
                return "image/jpeg";
            default:
                return "application/octet-stream";
        }
    }

    public static MessageContentType mimeToContentType(String mimeType) {
        // An empty or null MIME type counts as a generic file.
        if (TextUtils.isEmpty(mimeType)) return MessageContentType.file;

        // Matching ignores case, e.g. "IMAGE/JPEG" gives image; any other type, such as
        // "image/png", gives file.
        switch (mimeType.toLowerCase()) {
            case "image/jpeg":
                return MessageContentType.image;
            case "video/mp4":
                return MessageContentType.video;
            case "audio/mp4a-latm":
                return MessageContentType.audio;
            default:
                return MessageContentType.file;
        }
    }

    /**
     * Interface that defines presence of specialized message element
     */
    public static interface MessageElement {

    }

    /**
     * Chat states that can be added to a message
     */
    public static enum MessageState {
        /**
         * Each state names the chat-state element type that addState passes to createElement;
         * PAUSE maps to CHATSTATES_PAUSED.
         */
        ACTIVE(MessageElementType.CHATSTATES_ACTIVE),
        COMPOSING(MessageElementType.CHATSTATES_COMPOSING),
        PAUSE(MessageElementType.CHATSTATES_PAUSED),
        INACTIVE(MessageElementType.CHATSTATES_INACTIVE),
        GONE(MessageElementType.CHATSTATES_GONE);

        protected MessageElementType elementType;

        MessageState(MessageElementType elementType) {
            this.elementType = elementType;
        }

        protected MessageElementType getElementType() {
            return elementType;
        }
    }
}
