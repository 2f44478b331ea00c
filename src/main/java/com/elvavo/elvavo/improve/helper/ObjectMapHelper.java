/*
 * Converts database room, channel and contact views into the list items the UI shows. The two
 * chat-room mappers read matching fields from different views and send them through shared private
 * helpers: one fixes the title, one decides whether and how to name the last sender, and one
 * builds the preview text. Whether the last message status is outgoing drives both the "You"
 * sender label and the preview wording. The channel mapper also asks the channel manager to
 * refresh its cached category and post data. The contact mappers fill different slots of
 * ContactItem depending on whether the source is an app user or a plain address-book entry.
 */
package com.elvavo.elvavo.improve.helper;

import android.content.Context;
import android.text.TextUtils;

import com.m800.sdk.IM800Message.MessageContentType;
import com.m800.sdk.IM800Message.MessageStatus;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.DBChatRoomView;
import com.elvavo.database.DBElvavoUserView;
import com.elvavo.database.DBNativeContact;
import com.elvavo.database.DBRoomView;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.ForwardPostInfo;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ChatRoomUtil$TextUsage;
import com.elvavo.elvavo.utils.image.Gender;
import com.elvavo.utils.ChannelChatRoomManager;
import com.welvetra.wispiapp.R;

import java.util.Set;

public class ObjectMapHelper {

    /**
     * The view's last-message name is used both to derive the sender label and as the name inside
     * the preview. Unlike toRoomItem, this mapper carries the last message id into the item.
     */
    public static ChatRoomItem toChatRoomItem(Context context, DBChatRoomView dbChatRoomView){
        String jid = dbChatRoomView.getRoomId();
        long lastMessageDate = dbChatRoomView.getLastMessageDate();
        int unreadCount = dbChatRoomView.getUnreadInfoCount();
        boolean muted = dbChatRoomView.isMuted();
        MessageContentType lastMessageContentType = dbChatRoomView.getLastMessageType();
        MessageStatus lastMessageStatus = dbChatRoomView.getLastMessageStatus();
        ElvavoChatType chatType = dbChatRoomView.getType();
        String chatName = dbChatRoomView.getLastMessageName();
        boolean readOnly = dbChatRoomView.isReadonly();
        String title = getChatRoomTitle(context, chatType, dbChatRoomView.getRoomName());
        String sender = getSenderName(context, chatName, lastMessageContentType, chatType, lastMessageStatus);
        String lastMessagePreview = getLastMessagePreview(context, chatName, lastMessageContentType,
                dbChatRoomView.getLastMessageContent(), lastMessageDate, lastMessageStatus);
        boolean isRead = isMessageRead(lastMessageStatus);
        String lastMessageId = dbChatRoomView.getLastMessage();
        return new ChatRoomItem(title, jid, lastMessagePreview, lastMessageDate, unreadCount, isRead, lastMessageContentType,
                lastMessageStatus, chatType, false, muted, sender, lastMessageId, readOnly);
    }

    /**
     * Performs the same mapping as toChatRoomItem, but reads the DBRoomView getters, so the last
     * update time stands in for the message date. The last message id slot is always null here.
     */
    public static ChatRoomItem toRoomItem(Context context, DBRoomView dbChatRoomView){
        String jid = dbChatRoomView.getRoomId();
        long lastMessageDate = dbChatRoomView.getLastUpdate();
        int unreadCount = dbChatRoomView.getUnreadCount();
        boolean muted = dbChatRoomView.isMuted();
        MessageContentType lastMessageContentType = dbChatRoomView.getLastChatContentType();
        MessageStatus lastMessageStatus = dbChatRoomView.getChatMessageStatus();
        ElvavoChatType chatType = dbChatRoomView.getRoomType();
        String chatName = dbChatRoomView.getLastChatMessageSenderName();
        boolean readOnly = dbChatRoomView.isChatReadOnly();
        String title = getChatRoomTitle(context, chatType, dbChatRoomView.getRoomName());
        String sender = getSenderName(context, chatName, lastMessageContentType, chatType, lastMessageStatus);
        String lastMessagePreview = getLastMessagePreview(context, chatName, lastMessageContentType,
                dbChatRoomView.getLastChatMessageBody(), lastMessageDate, lastMessageStatus);
        // This reads the status from the view a second time instead of reusing lastMessageStatus.
        boolean isRead = isMessageRead(dbChatRoomView.getChatMessageStatus());
        return new ChatRoomItem(title, jid, lastMessagePreview, lastMessageDate, unreadCount, isRead, lastMessageContentType,
                lastMessageStatus, chatType, false, muted, sender, null, readOnly);
    }

    /**
     * The category and the last post both come from the channel manager rather than from the room
     * view. The room view supplies the id, name, counts, description, owner and verification flag.
     */
    public static ChannelRoomItem toChannelRoomItem(Context context, ChannelChatRoomManager channelMgr, DBRoomView dbChatRoomView){
        String jid = dbChatRoomView.getRoomId();
        String name = dbChatRoomView.getRoomName();
        // The refresh is requested for the same jid and flag just before the category string is
        // read.
        channelMgr.refreshChannelString(jid, true);
        String category = channelMgr.getChannelString(jid, true);
        DBChannelPostView dbChannelPostView = ChannelChatRoomManager.getInstance().getChannelPostView(jid, true);
        String lastPostPreview = null;
        MessageContentType contentType = null;
        // A null post view leaves both the preview and the content type null in the item.
        if(dbChannelPostView != null){
            lastPostPreview = ChannelChatRoomUtil.getPostPreviewText(context, dbChannelPostView, -1, "");
            contentType = dbChannelPostView.getContentType();
        }
        long lastUpdate = dbChatRoomView.getLastUpdate();
        // The preview and content type above were computed before this refresh, so it cannot
        // change what this item shows.
        if (lastUpdate != -1) {
            // Refresh the last post only for rooms that have an update time
            channelMgr.refreshChannelPostView(jid, true);
        }
        int unreadCount = dbChatRoomView.getUnreadCount();
        boolean muted = dbChatRoomView.isMuted();
        // Every channel item built here is marked public.
        boolean isPublic = true;
        String channelDesc = dbChatRoomView.getChannelDescription();
        String chatRoomOwnerJid = dbChatRoomView.getChannelOwnerJid();
        boolean channelVerify = dbChatRoomView.isChannelVerified();
        // The owner flag is derived by comparing the channel owner jid through
        // ChannelRoomItem.isCurrentUser.
        return new ChannelRoomItem(jid, name, category, lastPostPreview, lastUpdate, unreadCount,
                muted, contentType, isPublic, channelDesc, ChannelRoomItem.isCurrentUser(chatRoomOwnerJid), channelVerify);
    }

    /**
     * A positive contact id means the user is linked to a native contact, so the type is
     * ELVAVO_NATIVE; 0 or less gives ELVAVO. A null gender becomes the UNDEFINED ordinal. The single
     * phone goes in a one-element array, and the native numbers slot stays null.
     */
    public static ContactItem toContactItem(DBElvavoUserView dbContact) {
        long contactId = dbContact.getContactId();
        UserContactType userContactType = contactId > 0 ? UserContactType.ELVAVO_NATIVE : (UserContactType.ELVAVO);
        int genderOrdinal = dbContact.getGender() != null ? dbContact.getGender().intValue() : Gender.UNDEFINED.ordinal();

        return new ContactItem(dbContact.getJid(), dbContact.getDisplayName(), dbContact.getPinYinName(), new String[]{dbContact.getPhone()},
                null, dbContact.getEmail(), dbContact.getImage(), dbContact.getCoverImage(),
                dbContact.getVideo(), genderOrdinal, contactId, userContactType, dbContact.isBlocked());
    }

    /**
     * Builds a row for a native address-book entry with no Elvavo identity: empty jid, no user
     * fields, gender 0, UNKNOWN type, never blocked.
     */
    public static ContactItem toNativeContactItem(DBNativeContact dbContact) {
        Set<String> numbers = dbContact.getNativePhones();
        // Starting from an empty array keeps the native numbers slot non-null even when the set is
        // null or empty.
        String[] array = new String[0];

        if (numbers != null && !numbers.isEmpty()) {
            // The array order follows the set's iteration order.
            array = numbers.toArray(new String[numbers.size()]);
        }

        return new ContactItem("", dbContact.getDisplayName(), null, null, array,
                null, null, null, null, 0, dbContact.getContactId(), UserContactType.UNKNOWN, false);
    }

    /**
     * Only two statuses count as read. For example, OUTGOING_DELIVERED gives false, and so does a
     * null status.
     */
    private static boolean isMessageRead(MessageStatus status) {
        return status == MessageStatus.OUTGOING_CLIENT_DISPLAYED ||
                status == MessageStatus.INCOMING_READ;
    }

    /**
     * A SYSTEM_TEAM room always gets the admin box title, whatever name it has. Any other type
     * keeps its name unless that name is null or empty, in which case the anonymous string is
     * used.
     */
    private static String getChatRoomTitle(Context context, ElvavoChatType chatType, String name) {

        String title = name;

        if (chatType == ElvavoChatType.SYSTEM_TEAM) {
            title = context.getString(R.string.ADMINBOX_TITLE);
        }
        else if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.ANONYMOUS);
        }

        return title;
    }

    /**
     * Returns null when the content type is null or its hidesSender() is true. Otherwise an
     * outgoing status gives the "You" string. A group with a non-empty name gives only the first
     * space-separated word, so "Anna Lee" becomes "Anna". Any other case returns chatName
     * unchanged, which may be null or empty.
     */
    private static String getSenderName(Context context, String chatName, MessageContentType lastMessageType, ElvavoChatType chatType, MessageStatus lastMessageStatus) {
        if (lastMessageType != null && !lastMessageType.hidesSender()) {
            if (isOutgoingStatus(lastMessageStatus)) {
                return context.getString(R.string.YOU);
            } else if (chatType == ElvavoChatType.GROUP && !TextUtils.isEmpty(chatName)) {

                // Splitting on a single space means a name with a leading space yields an empty
                // first element, so the label is "".
                String[] names = chatName.split(" ");
                return names[0];
            }

            return chatName;
        }

        return null;
    }

    /**
     * A null or empty result from buildMessageText becomes "". Any other text goes through
     * ForwardPostInfo.stripHeader before it is returned.
     */
    private static String getLastMessagePreview(Context context, String name, MessageContentType lastMessageType, String messageContent, long timestamp, MessageStatus lastMessageStatus) {
        // A null status counts as not outgoing, so the text is still built.
        String preview = ChatRoomUtil.buildMessageText(context, isOutgoingStatus(lastMessageStatus), name, messageContent, lastMessageType, timestamp, ChatRoomUtil$TextUsage.Default, null, -1);

        if (TextUtils.isEmpty(preview)) {
            return "";
        }

        return ForwardPostInfo.stripHeader(preview);
    }

    /**
     * A null status returns false. Any status not listed, including all incoming ones, returns
     * false.
     */
    private static boolean isOutgoingStatus(MessageStatus status) {
        if (status == null) {
            return false;
        }
        switch (status) {
            case OUTGOING_CLIENT_DISPLAYED:
            case OUTGOING_DELIVERED:
            case OUTGOING_CLIENT_RECEIVED:
            case OUTGOING_DELIVERING:
            case OUTGOING_DELIVERY_FAILED:
            case OUTGOING_PROCESSING:
            case OUTGOING_SERVER_RECEIVED:
                return true;
            default:
                return false;
        }
    }
}
