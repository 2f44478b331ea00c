/*
 * Carries one message between the export and restore converters as a plain mutable bean.
 * Converters fill it through setters and read it through getters, and nothing here checks or
 * relates the values. Object fields start null and number fields start at zero until a setter
 * runs. @Keep keeps the class and its members through code shrinking.
 */
package com.elvavo.elvavo.backup.model.entity;

import android.support.annotation.Keep;
import com.elvavo.elvavo.backup.model.BackupMessageContentType;
import com.elvavo.elvavo.backup.model.BackupMessageDirection;
import com.elvavo.elvavo.backup.model.BackupMessageStatus;

/**
 * One chat message of a backup. The converters store several database fields in fields of other
 * names; the export and restore mappings of each converter mirror each other.
 */
@Keep
public class BackupChatMessage {
    private String messageId;
    private String senderId;
    private String roomId;
    private String recipientJid;
    /**
     * Null when the message's SDK content type has no BackupMessageContentType constant, since
     * both lookups of that enum return null for such types.
     */
    private BackupMessageContentType contentType;
    private long timestamp;
    /**
     * A null status restores as MessageStatus.INVALID through BackupMessageStatus.toMessageStatus.
     * Any non-null value restores to its paired SDK status.
     */
    private BackupMessageStatus status;
    /**
     * Null when the stored number is neither 0 nor 1, because fromDirectionOrigin returns null for
     * other values.
     */
    private BackupMessageDirection direction;
    private String body;
    private String mediaUrl;
    /**
     * latitude and longitude are primitives, so a message without a location holds 0.0 for both.
     * This cannot be told apart from a real point at 0.0, 0.0.
     */
    private double latitude;
    private double longitude;
    private String address;
    /**
     * duration, width, height, progress, retryCount and lastModified likewise stay 0 when no
     * setter runs.
     */
    private long duration;
    private int width;
    private String mediaPath;
    private int height;
    private int progress;
    private int retryCount;
    private String thumbnailPath;
    private String localPath;
    private String remoteUrl;
    private String fileName;
    private long lastModified;
    private String summary;
    private String extra;
    private int flags;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRecipientJid(String recipientJid) {
        this.recipientJid = recipientJid;
    }

    public BackupMessageContentType getContentType() {
        return contentType;
    }

    /**
     * Accepts null, so a message whose type is not backed up can still be built. Code reading it
     * back must check for null.
     */
    public void setContentType(BackupMessageContentType contentType) {
        this.contentType = contentType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public BackupMessageStatus getStatus() {
        return status;
    }

    /**
     * Stores the value as given. The folding of in-flight SDK states such as OUTGOING_DELIVERING
     * into SENT happens in BackupMessageStatus.fromMessageStatus, not here.
     */
    public void setStatus(BackupMessageStatus status) {
        this.status = status;
    }

    public BackupMessageDirection getDirection() {
        return direction;
    }

    /**
     * Accepts null as well, in which case getDirection returns null.
     */
    public void setDirection(BackupMessageDirection direction) {
        this.direction = direction;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    /**
     * remoteUrl and mediaUrl are separate fields, and this class does not tie one to the other.
     */
    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Stores the int as given; no bits are checked or masked here.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }
}
