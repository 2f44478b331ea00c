/*
 * Declares a realmGet$ and realmSet$ pair for each persisted field of a media item, covering
 * paths, URLs, size and type data and text fields.
 */
package io.realm;

/**
 * The accessor interface Realm's annotation processor generates for RLMMediaItem
 * (the processor does not run in this build): one getter and setter per persisted field.
 */
public interface com_elvavo_elvavo_backup_provider_realm_table_RLMMediaItemRealmProxyInterface {
    public String realmGet$mediaId();
    public void realmSet$mediaId(String value);
    public int realmGet$mediaType();
    public void realmSet$mediaType(int value);
    public String realmGet$localPath();
    public void realmSet$localPath(String value);
    public String realmGet$remoteUrl();
    public void realmSet$remoteUrl(String value);
    public String realmGet$thumbPath();
    public void realmSet$thumbPath(String value);
    /**
     * duration is the only float among the document's accessor interfaces.
     */
    public float realmGet$duration();
    public void realmSet$duration(float value);
    public String realmGet$title();
    public void realmSet$title(String value);
    /**
     * width pairs with height further down; the order of accessors in an interface has no effect
     * on callers.
     */
    public int realmGet$width();
    public void realmSet$width(int value);
    public String realmGet$mimeType();
    public void realmSet$mimeType(String value);
    /**
     * createdTime is a long, as in RLMChatRoom's accessors.
     */
    public long realmGet$createdTime();
    public void realmSet$createdTime(long value);
    public String realmGet$checksum();
    public void realmSet$checksum(String value);
    public String realmGet$extension();
    public void realmSet$extension(String value);
    public int realmGet$height();
    public void realmSet$height(int value);
    /**
     * fileSize is a long, so sizes above the int range still fit.
     */
    public long realmGet$fileSize();
    public void realmSet$fileSize(long value);
    public String realmGet$hash();
    public void realmSet$hash(String value);
    public String realmGet$previewUrl();
    public void realmSet$previewUrl(String value);
    public String realmGet$caption();
    public void realmSet$caption(String value);
    public String realmGet$ownerId();
    public void realmSet$ownerId(String value);
    public String realmGet$note();
    public void realmSet$note(String value);
}
