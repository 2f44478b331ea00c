package com.elvavo.elvavo.im.fragment.chatRoom.loading.model;

import com.elvavo.elvavo.utils.FileUtil;

/**
 * The media side of a room message: the file (local copy, cloud url, name, size, mime type), its
 * thumbnail, its length and shape, tag data of music files, the remaining life of an ephemeral
 * message, and the embedded resource of rich messages (YouTube, iTunes, location ...), kept as
 * mediaData.
 */
public class RoomMediaInfo {

    public final String mimeType;
    public final String localPath;
    public final String fileName;
    public final long fileSize;
    public final Object mediaData;
    /**
     * In seconds.
     */
    public final float duration;
    /**
     * Width divided by height; 0 when unknown.
     */
    public final float aspectRatio;
    public final String thumbnailPath;
    public final String cloudUrl;
    public final String title;
    public final String artist;
    /**
     * Seconds an ephemeral message may still be viewed; 0 when it expired.
     */
    public final long remainingTime;
    /**
     * The kind of file, from its name (or its local path when it has none).
     */
    public final FileUtil.FileType fileType;

    public RoomMediaInfo(String mimeType, String localPath, String fileName, long fileSize, Object mediaData,
                         float duration, float aspectRatio, String thumbnailPath, String cloudUrl,
                         String title, String artist, long remainingTime) {
        this.mimeType = mimeType;
        this.localPath = localPath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.mediaData = mediaData;
        this.duration = duration;
        this.aspectRatio = aspectRatio;
        this.thumbnailPath = thumbnailPath;
        this.cloudUrl = cloudUrl;
        this.title = title;
        this.artist = artist;
        this.remainingTime = remainingTime;
        String name = fileName != null ? fileName : localPath;
        this.fileType = name != null ? FileUtil.getFileType(name) : FileUtil.FileType.Unsupport;
    }
}
