/*
 * A plain data holder for the media of one message in a backup. It has no logic: every field is
 * read and written only through its getter and setter, and each starts at null, 0 or 0.0 until
 * set. @Keep keeps the shrinker from removing or renaming the class and its members.
 */
package com.elvavo.elvavo.backup.model.entity;

import android.support.annotation.Keep;
import com.elvavo.elvavo.backup.model.BackupMessageContentType;

/**
 * The media of one message of a backup. description holds the media file's name, which the
 * media importers use for the copy inside the backup folder.
 */
@Keep
public class BackupMediaItem {
    private String mediaId;
    private int width;
    private String filePath;
    /**
     * Values for this field usually come from one of the BackupMessageContentType.fromContentType
     * lookups. Both lookups return null for a content type that a backup leaves out, so a null
     * here can mean either "never set" or "a type that is not backed up".
     */
    private BackupMessageContentType contentType;
    private String thumbnailPath;
    /**
     * Progress is a float with no range enforced here, so any value a caller sets is kept as it
     * is.
     */
    private float progress;
    private String mimeType;
    /**
     * Width and height are plain ints and are both 0 until set, so a 0 here does not tell whether
     * the size is known.
     */
    private int height;
    private String checksum;
    /**
     * Size is a long, so values above Integer.MAX_VALUE fit without overflow.
     */
    private long size;
    private String title;
    private String description;
    private long timestamp;
    private String url;
    private String localPath;
    private String fileName;
    private String extra;
    private String owner;
    private String remoteUrl;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public BackupMessageContentType getContentType() {
        return contentType;
    }

    public void setContentType(BackupMessageContentType contentType) {
        this.contentType = contentType;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
