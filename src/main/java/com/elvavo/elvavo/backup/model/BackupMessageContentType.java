package com.elvavo.elvavo.backup.model;

import com.m800.sdk.IM800Message;

/**
 * Message content types that a backup carries. Each has the name written into the backup database
 * and the app's own content type. Types without a constant here (ephemeral, unsupported, channel
 * roles, reserved) are left out of a backup: both lookups return null for them.
 */
public enum BackupMessageContentType {
    NORMAL("text", IM800Message.MessageContentType.normal),
    IMAGE("image", IM800Message.MessageContentType.image),
    VIDEO("video", IM800Message.MessageContentType.video),
    AUDIO("audio", IM800Message.MessageContentType.audio),
    FILE("file", IM800Message.MessageContentType.file),
    STICKER("sticker", IM800Message.MessageContentType.sticker),
    ANIMATION("animation", IM800Message.MessageContentType.animation),
    VOICE_STICKER("voice_sticker", IM800Message.MessageContentType.voice_sticker),
    LOCATION("location", IM800Message.MessageContentType.location),
    YOUTUBE("youtube", IM800Message.MessageContentType.youtube),
    YOUKU("youku", IM800Message.MessageContentType.youku),
    ITUNES("itunes", IM800Message.MessageContentType.itunes),
    JSON("json", IM800Message.MessageContentType.json),
    SMS("sms", IM800Message.MessageContentType.sms),
    ZALNOMEX("zalnomex", IM800Message.MessageContentType.zalnomex),
    GROUP_JOINED("groupchat_joined", IM800Message.MessageContentType.groupchat_joined),
    GROUP_LEFT("groupchat_left", IM800Message.MessageContentType.groupchat_left),
    GROUP_PROPERTY("groupchat_property", IM800Message.MessageContentType.groupchat_property),
    GROUP_THEME("groupchat_theme", IM800Message.MessageContentType.groupchat_theme),
    GROUP_SUBJECT("groupchat_subject", IM800Message.MessageContentType.groupchat_subject),
    GROUP_IMAGE("groupchat_image", IM800Message.MessageContentType.groupchat_image),
    GROUP_ROLE_MEMBER("groupchat_roles_member", IM800Message.MessageContentType.groupchat_roles_member),
    GROUP_ROLE_ADMIN("groupchat_roles_admin", IM800Message.MessageContentType.groupchat_roles_admin);

    private final String contentType;
    private final IM800Message.MessageContentType messageContentType;

    BackupMessageContentType(String contentType, IM800Message.MessageContentType messageContentType) {
        this.contentType = contentType;
        this.messageContentType = messageContentType;
    }

    /**
     * The name stored in the backup database.
     */
    public String getContentType() {
        return contentType;
    }

    public IM800Message.MessageContentType getMessageContentType() {
        return messageContentType;
    }

    /**
     * Returns null for a null or unknown name.
     */
    public static BackupMessageContentType fromContentType(String contentType) {
        for (BackupMessageContentType type : values()) {
            if (type.contentType.equals(contentType)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns null for a null type or one that is not backed up.
     */
    public static BackupMessageContentType fromContentType(IM800Message.MessageContentType messageContentType) {
        for (BackupMessageContentType type : values()) {
            if (type.messageContentType == messageContentType) {
                return type;
            }
        }
        return null;
    }
}
