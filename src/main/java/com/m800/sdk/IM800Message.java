package com.m800.sdk;

/**
 * A chat message of the M800 messaging layer and the value types that describe it. The chat code
 * stores these enums by name (status, content type, message type, action status) or by ordinal
 * (direction), compares statuses by enum order and switches on ordinals in places, so the order of
 * the constants below is part of their meaning.
 */
public interface IM800Message {

    String getRoomId();

    String getMediaLocation();

    enum MessageDirection {
        // Ordinals index the two-entry outgoing/incoming resource arrays of the bubbles.
        OUTGOING,
        INCOMING;

        /**
         * The stored value is the ordinal; anything else throws IllegalArgumentException.
         */
        public static MessageDirection fromValue(int value) {
            MessageDirection[] values = values();
            if (value < 0 || value >= values.length) {
                throw new IllegalArgumentException("Unknown message direction: " + value);
            }
            return values[value];
        }
    }

    /**
     * A status only moves forward in this order (ElvavoMessage.updateStatus). ChatRoomUtil allows
     * replying to and forwarding outgoing media only at the ordinals of the sent statuses (5, 7, 8
     * and 10).
     */
    enum MessageStatus {
        INVALID,
        INCOMING_INVALID,
        INCOMING_UNREAD,
        INCOMING_READ,
        OUTGOING_PROCESSING,
        OUTGOING_DELIVERED,
        OUTGOING_DELIVERING,
        OUTGOING_SERVER_RECEIVED,
        OUTGOING_CLIENT_RECEIVED,
        OUTGOING_DELIVERY_FAILED,
        OUTGOING_CLIENT_DISPLAYED;

        /**
         * Reads a stored name. Null, empty or unknown names read as INVALID.
         */
        public static MessageStatus fromString(String name) {
            if (name == null || name.isEmpty()) {
                return INVALID;
            }
            try {
                return valueOf(name);
            } catch (IllegalArgumentException e) {
                return INVALID;
            }
        }

        public boolean isIncoming() {
            return name().startsWith("INCOMING_");
        }

        public static MessageStatus fromValue(String value) {
            return fromString(value);
        }

        /**
         * Out-of-range ordinals read as INVALID.
         */
        public static MessageStatus fromOrdinal(int ordinal) {
            MessageStatus[] values = values();
            return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : INVALID;
        }
    }

    /**
     * ChatRoomUtil.getReplyTitle switches on the ordinals of these constants, so each keeps its
     * place. reserved13 and reserved15 are never produced; they hold their ordinals.
     */
    enum MessageContentType {
        normal,
        groupchat_joined,
        groupchat_left,
        groupchat_property,
        groupchat_theme,
        groupchat_subject,
        groupchat_image,
        groupchat_roles_member,
        groupchat_roles_admin,
        feature,
        sticker,
        animation,
        image,
        reserved13,
        unsupport,
        reserved15,
        json,
        audio,
        video,
        ephemeral,
        youtube,
        youku,
        itunes,
        voice_sticker,
        sms,
        channel_roles_subscriber,
        channel_roles_promote_admin,
        channel_roles_demote_admin,
        file,
        zalnomex,
        location;

        /**
         * Reads a stored or received name. Null reads as normal; a name this client does not know
         * reads as unsupport.
         */
        public static MessageContentType fromString(String name) {
            if (name == null) {
                return normal;
            }
            try {
                return valueOf(name);
            } catch (IllegalArgumentException e) {
                return unsupport;
            }
        }

        public static MessageContentType fromValue(String value) {
            return fromString(value);
        }

        /**
         * The SQL list of the control message names, e.g. for "type NOT IN (...)".
         */
        public static String getControlMessageSelectionString() {
            StringBuilder builder = new StringBuilder("(");
            for (MessageContentType type : values()) {
                if (type.isSystemType()) {
                    if (builder.length() > 1) {
                        builder.append(',');
                    }
                    builder.append('\'').append(type.name()).append('\'');
                }
            }
            return builder.append(')').toString();
        }

        /**
         * Group and channel events shown as system lines, not as messages of a member.
         */
        public boolean isSystemType() {
            return name().startsWith("groupchat_") || name().startsWith("channel_roles_");
        }

        public boolean isSystemMessage() {
            return isSystemType();
        }

        /**
         * Room list previews show no sender name before a system line.
         */
        public boolean hidesSender() {
            return isSystemType();
        }

        public String getValue() {
            return name();
        }

        /**
         * Types whose content is an uploaded file (embedded file and thumbnail data).
         */
        public boolean isMediaType() {
            switch (this) {
                case image:
                case audio:
                case video:
                case file:
                case ephemeral:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Types stored with a media item: uploaded files and embedded resources (stickers, sound
         * effects, animations, web videos, music links and GIFs).
         */
        public boolean isMedia() {
            switch (this) {
                case sticker:
                case voice_sticker:
                case animation:
                case youtube:
                case youku:
                case itunes:
                case zalnomex:
                    return true;
                default:
                    return isMediaType();
            }
        }

        public boolean hasMediaItem() {
            return isMedia();
        }

        /**
         * Types whose media item carries an embedded file (an ephemeral image has one too).
         */
        public boolean isFile() {
            return isMediaType();
        }

        /**
         * System lines and feature-only messages are not acknowledged with a displayed receipt.
         */
        public boolean skipsDisplayedReceipt() {
            return isSystemType() || this == feature;
        }
    }

    /**
     * The XMPP message types this layer handles; a headline has none.
     */
    enum MessageType {
        normal,
        chat,
        groupchat,
        error;

        public static MessageType fromName(String name) {
            return valueOf(name);
        }
    }

    enum ActionStatus {
        IDLE,
        EDIT,
        DELETE,
        FORWARD_PARENT,
        FORWARD_CHANNEL
    }

    /**
     * The attributes of an embedded file (urn:elvavo:filesharing).
     */
    interface IEmbeddedMessageElement {
        String getName();

        String getMimeType();

        long getSize();

        String getThumbnailCid();

        float getDuration();

        String getFileCreationDate();

        String getExpiration();

        String getUrl();

        String getTitle();

        String getSubTitle();

        String getAlbum();
    }

    interface MediaInfo extends IEmbeddedMessageElement {
    }

    interface MediaAttachment extends IEmbeddedMessageElement {
    }
}
