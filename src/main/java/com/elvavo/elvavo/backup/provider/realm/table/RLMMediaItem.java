/*
 * Defines a Realm database record for a media item: an identifier and int type, local and remote
 * locations, thumbnail and preview strings, width, height, duration and size, checksum and hash
 * strings and free-text title, caption and note. Public getters and setters forward to the
 * realmGet$ and realmSet$ methods; on an unmanaged instance these use the private fields, and on a
 * Realm-managed proxy they use the database row. No field is computed from another, so width,
 * height, fileSize, checksum and hash are simply whatever the caller last stored.
 */
package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMMediaItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@Keep
public class RLMMediaItem extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMMediaItemRealmProxyInterface {

    /**
     * Backing fields for unmanaged instances only; on a managed proxy they stay at null or 0 while
     * the row holds the real values.
     */
    private String mediaId;
    private int mediaType;
    private String localPath;
    private String remoteUrl;
    private String thumbPath;
    /**
     * float keeps about 7 significant digits; for example 16777217 stored here reads back as
     * 16777216, so very large durations lose their last digits.
     */
    private float duration;
    private String title;
    /**
     * width and height are separate ints set independently; nothing keeps them non-negative or in
     * step with the file at localPath.
     */
    private int width;
    private String mimeType;
    private long createdTime;
    private String checksum;
    private String extension;
    private int height;
    /**
     * A long is used, so sizes above the int limit of 2147483647 still fit without overflow.
     */
    private long fileSize;
    private String hash;
    private String previewUrl;
    private String caption;
    private String ownerId;
    private String note;

    /**
     * The instanceof check is true only for Realm's proxy subclass, which injects its Realm
     * context here; new RLMMediaItem() stays unmanaged.
     */
    public RLMMediaItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getMediaId() {
        return realmGet$mediaId();
    }

    public void setMediaId(String mediaId) {
        realmSet$mediaId(mediaId);
    }

    public int getMediaType() {
        return realmGet$mediaType();
    }

    public void setMediaType(int mediaType) {
        realmSet$mediaType(mediaType);
    }

    public String getLocalPath() {
        return realmGet$localPath();
    }

    public void setLocalPath(String localPath) {
        realmSet$localPath(localPath);
    }

    public String getRemoteUrl() {
        return realmGet$remoteUrl();
    }

    public void setRemoteUrl(String remoteUrl) {
        realmSet$remoteUrl(remoteUrl);
    }

    public String getThumbPath() {
        return realmGet$thumbPath();
    }

    public void setThumbPath(String thumbPath) {
        realmSet$thumbPath(thumbPath);
    }

    public float getDuration() {
        return realmGet$duration();
    }

    /**
     * A double must be narrowed to float by the caller before it reaches this setter, and that
     * narrowing may round it.
     */
    public void setDuration(float duration) {
        realmSet$duration(duration);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public int getWidth() {
        return realmGet$width();
    }

    public void setWidth(int width) {
        realmSet$width(width);
    }

    public String getMimeType() {
        return realmGet$mimeType();
    }

    public void setMimeType(String mimeType) {
        realmSet$mimeType(mimeType);
    }

    public long getCreatedTime() {
        return realmGet$createdTime();
    }

    public void setCreatedTime(long createdTime) {
        realmSet$createdTime(createdTime);
    }

    public String getChecksum() {
        return realmGet$checksum();
    }

    /**
     * checksum and hash are independent strings; setting one does not update or check the other.
     */
    public void setChecksum(String checksum) {
        realmSet$checksum(checksum);
    }

    public String getExtension() {
        return realmGet$extension();
    }

    public void setExtension(String extension) {
        realmSet$extension(extension);
    }

    public int getHeight() {
        return realmGet$height();
    }

    public void setHeight(int height) {
        realmSet$height(height);
    }

    public long getFileSize() {
        return realmGet$fileSize();
    }

    /**
     * Stores any long; nothing here measures the file at localPath or compares it with this value.
     */
    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public String getHash() {
        return realmGet$hash();
    }

    public void setHash(String hash) {
        realmSet$hash(hash);
    }

    public String getPreviewUrl() {
        return realmGet$previewUrl();
    }

    public void setPreviewUrl(String previewUrl) {
        realmSet$previewUrl(previewUrl);
    }

    public String getCaption() {
        return realmGet$caption();
    }

    public void setCaption(String caption) {
        realmSet$caption(caption);
    }

    public String getOwnerId() {
        return realmGet$ownerId();
    }

    public void setOwnerId(String ownerId) {
        realmSet$ownerId(ownerId);
    }

    public String getNote() {
        return realmGet$note();
    }

    public void setNote(String note) {
        realmSet$note(note);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public String realmGet$mimeType() {
        return mimeType;
    }

    @Override
    public long realmGet$createdTime() {
        return createdTime;
    }

    @Override
    public String realmGet$checksum() {
        return checksum;
    }

    @Override
    public String realmGet$extension() {
        return extension;
    }

    @Override
    public int realmGet$height() {
        return height;
    }

    @Override
    public long realmGet$fileSize() {
        return fileSize;
    }

    @Override
    public String realmGet$hash() {
        return hash;
    }

    @Override
    public String realmGet$previewUrl() {
        return previewUrl;
    }

    @Override
    public String realmGet$caption() {
        return caption;
    }

    @Override
    public String realmGet$ownerId() {
        return ownerId;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public void realmSet$duration(float duration) {
        // Stores the float unchanged, with no unit conversion.
        this.duration = duration;
    }

    @Override
    public void realmSet$createdTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public void realmSet$mediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public void realmSet$fileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public void realmSet$width(int width) {
        this.width = width;
    }

    @Override
    public void realmSet$height(int height) {
        this.height = height;
    }

    @Override
    public void realmSet$mediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public void realmSet$localPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void realmSet$remoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public void realmSet$thumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    /**
     * Also read by Realm when an unmanaged item is copied into a Realm, so the value held here
     * then becomes the row's mediaId.
     */
    @Override
    public String realmGet$mediaId() {
        return mediaId;
    }

    @Override
    public void realmSet$mimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public int realmGet$mediaType() {
        return mediaType;
    }

    @Override
    public void realmSet$checksum(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public String realmGet$localPath() {
        return localPath;
    }

    @Override
    public void realmSet$extension(String extension) {
        this.extension = extension;
    }

    @Override
    public String realmGet$remoteUrl() {
        return remoteUrl;
    }

    @Override
    public void realmSet$hash(String hash) {
        this.hash = hash;
    }

    @Override
    public String realmGet$thumbPath() {
        return thumbPath;
    }

    @Override
    public void realmSet$previewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    @Override
    public float realmGet$duration() {
        return duration;
    }

    @Override
    public void realmSet$caption(String caption) {
        this.caption = caption;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$ownerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public int realmGet$width() {
        return width;
    }

    @Override
    public void realmSet$note(String note) {
        // Plain assignment on an unmanaged instance; the proxy override handles managed ones.
        this.note = note;
    }
}
