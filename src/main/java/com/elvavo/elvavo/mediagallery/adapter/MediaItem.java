package com.elvavo.elvavo.mediagallery.adapter;

import android.text.TextUtils;

import com.m800.sdk.IM800Message;

import java.io.File;

/**
 * One photo or video of a room's shared media (a chat message or a channel post), as the gallery
 * grid and pager show it.
 */
public class MediaItem {

    private final String messageId;
    private final String roomId;
    private final String senderName;
    private final long date;
    private final float duration;
    private final String caption;
    private String localPath;
    private final String remoteUrl;
    /** Thumbnail of the item (a file path), when the item has one. */
    private final String embeddedData;
    private final IM800Message.MessageContentType contentType;
    private final IM800Message.MessageDirection direction;

    public MediaItem(String messageId, String roomId, String senderName, long date, float duration, String caption,
                     String localPath, String remoteUrl, String embeddedData,
                     IM800Message.MessageContentType contentType, IM800Message.MessageDirection direction) {
        this.messageId = messageId;
        this.roomId = roomId;
        this.senderName = senderName;
        this.date = date;
        this.duration = duration;
        this.caption = caption;
        this.localPath = localPath;
        this.remoteUrl = remoteUrl;
        this.embeddedData = embeddedData;
        this.contentType = contentType;
        this.direction = direction;
    }

    /**
     * The picture to show for the item: a video shows its thumbnail; a photo shows its own file
     * once downloaded and the thumbnail until then. Null when neither is on disk.
     */
    public static File getFile(MediaItem item) {
        if (item == null) {
            return null;
        }
        if (item.contentType != IM800Message.MessageContentType.video) {
            File local = existing(item.localPath);
            if (local != null) {
                return local;
            }
        }
        return existing(item.embeddedData);
    }

    private static File existing(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /** The message id (chat) or post id (channel). */
    public String getId() {
        return messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getSenderName() {
        return senderName;
    }

    /** When the message was sent, in epoch milliseconds. */
    public long getDate() {
        return date;
    }

    public long getTimestamp() {
        return date;
    }

    public float getDuration() {
        return duration;
    }

    public String getCaption() {
        return caption;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** Set once the file has been downloaded. */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getEmbeddedData() {
        return embeddedData;
    }

    public IM800Message.MessageContentType getContentType() {
        return contentType;
    }

    public IM800Message.MessageDirection getDirection() {
        return direction;
    }
}
