/*
 * Holds a serializable in-memory copy of one channel system message row, so the loader and its
 * callbacks can read it without a database context. The constructor and update both fill the
 * fields from a row, and only the content type can also be set on its own.
 */
package com.elvavo.chat.ccc;

import com.m800.sdk.IM800Message;
import com.elvavo.database.DBChannelSystemMessage;

import java.io.Serializable;

public class ChannelSystemMessageData implements Serializable {

    private static final String tag = ChannelSystemMessageData.class.getSimpleName();

    private String channelId;
    private String localId;
    private String senderJid;
    private String senderNickName;
    private long creationDate;
    private String body;
    private IM800Message.MessageContentType contentType;

    public ChannelSystemMessageData(DBChannelSystemMessage systemMessage) {
        update(systemMessage);
    }

    public void update(DBChannelSystemMessage systemMessage) {
        // A null row keeps every earlier value, so an object built from null has all fields unset
        // and a creation date of 0.
        if (systemMessage != null) {
            channelId = systemMessage.getChannelId();
            localId = systemMessage.getLocalId();
            senderJid = systemMessage.getSenderJid();
            senderNickName = systemMessage.getSenderNickName();
            // -1 is passed as the fallback date; the loader's newest-first comparator sorts it
            // after any positive date.
            creationDate = systemMessage.getDateOrDefault(-1);
            body = systemMessage.hasListeners();
            contentType = systemMessage.getContentType();
        }
    }

    public String getChannelId() { return channelId; }

    public String getLocalId() { return localId; }

    public String getSenderJid() { return senderJid; }

    public String getSenderNickName() { return senderNickName; }

    public long getCreationDate() { return creationDate; }

    public String getBody() { return body; }

    public IM800Message.MessageContentType getContentType() { return contentType; }

    public void setMessageContentType(IM800Message.MessageContentType contentType) {
        this.contentType = contentType;
    }
}
