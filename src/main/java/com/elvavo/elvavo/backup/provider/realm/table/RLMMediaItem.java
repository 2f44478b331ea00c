package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMMediaItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a backed-up media item. Public accessors delegate to the proxy-interface methods
 * so a managed proxy redirects them to the database. Unmanaged, the int, long and float fields
 * read as 0 and the strings as null until set.
 */
@Keep
public class RLMMediaItem extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMMediaItemRealmProxyInterface {

    private String mediaId;
    private int mediaType;
    private String localPath;
    private String remoteUrl;
    private String thumbPath;
    private float duration;
    private String title;
    private int width;
    private String mimeType;
    private long createdTime;
    private String checksum;
    private String extension;
    private int height;
    private long fileSize;
    private String hash;
    private String previewUrl;
    private String caption;
    private String ownerId;
    private String note;

    /**
     * Binds a Realm-created proxy to its context. A direct constructor call skips this and stays
     * unmanaged.
     */
    public RLMMediaItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getMediaId() {
        return s();
    }

    public void setMediaId(String mediaId) {
        n(mediaId);
    }

    public int getMediaType() {
        return t();
    }

    public void setMediaType(int mediaType) {
        // The int parameter selects d(int), which writes mediaType, while d(long) writes fileSize.
        // Java resolves overloads on the static argument type, so changing this parameter to long
        // would write fileSize instead.
        d(mediaType);
    }

    public String getLocalPath() {
        return u();
    }

    public void setLocalPath(String localPath) {
        o(localPath);
    }

    public String getRemoteUrl() {
        return v();
    }

    public void setRemoteUrl(String remoteUrl) {
        p(remoteUrl);
    }

    public String getThumbPath() {
        return w();
    }

    public void setThumbPath(String thumbPath) {
        q(thumbPath);
    }

    public float getDuration() {
        return x();
    }

    public void setDuration(float duration) {
        b(duration);
    }

    public String getTitle() {
        return y();
    }

    public void setTitle(String title) {
        r(title);
    }

    public int getWidth() {
        return z();
    }

    public void setWidth(int width) {
        e(width);
    }

    public String getMimeType() {
        return A();
    }

    public void setMimeType(String mimeType) {
        // s(String) writes mimeType but s() reads mediaId. Every letter from s to z splits the
        // same way: t mediaType / checksum, u localPath / extension, v remoteUrl / hash, w
        // thumbPath / previewUrl, x duration / caption, y title / ownerId, z width / note. Read a
        // value back through the getter named for its field.
        s(mimeType);
    }

    public long getCreatedTime() {
        return B();
    }

    public void setCreatedTime(long createdTime) {
        c(createdTime);
    }

    public String getChecksum() {
        return C();
    }

    public void setChecksum(String checksum) {
        t(checksum);
    }

    public String getExtension() {
        return D();
    }

    public void setExtension(String extension) {
        u(extension);
    }

    public void setHeight(int height) {
        f(height);
    }

    public long getFileSize() {
        return F();
    }

    public void setFileSize(long fileSize) {
        // d(long) writes fileSize. An int argument would instead pick d(int) and overwrite
        // mediaType.
        d(fileSize);
    }

    public String getHash() {
        return G();
    }

    public void setHash(String hash) {
        v(hash);
    }

    public String getPreviewUrl() {
        return H();
    }

    public void setPreviewUrl(String previewUrl) {
        w(previewUrl);
    }

    public String getCaption() {
        return I();
    }

    public void setCaption(String caption) {
        x(caption);
    }

    public String getOwnerId() {
        return J();
    }

    public void setOwnerId(String ownerId) {
        y(ownerId);
    }

    public String getNote() {
        return K();
    }

    public void setNote(String note) {
        z(note);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public String A() {
        return mimeType;
    }

    @Override
    public long B() {
        return createdTime;
    }

    @Override
    public String C() {
        return checksum;
    }

    @Override
    public String D() {
        return extension;
    }

    @Override
    public int E() {
        return height;
    }

    @Override
    public long F() {
        return fileSize;
    }

    @Override
    public String G() {
        return hash;
    }

    @Override
    public String H() {
        return previewUrl;
    }

    @Override
    public String I() {
        return caption;
    }

    @Override
    public String J() {
        return ownerId;
    }

    @Override
    public String K() {
        return note;
    }

    @Override
    public void b(float duration) {
        this.duration = duration;
    }

    @Override
    public void c(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public void d(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public void d(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public void e(int width) {
        this.width = width;
    }

    @Override
    public void f(int height) {
        this.height = height;
    }

    @Override
    public void n(String mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public void o(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void p(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public void q(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public void r(String title) {
        this.title = title;
    }

    @Override
    public String s() {
        return mediaId;
    }

    @Override
    public void s(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public int t() {
        return mediaType;
    }

    @Override
    public void t(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public String u() {
        return localPath;
    }

    @Override
    public void u(String extension) {
        this.extension = extension;
    }

    @Override
    public String v() {
        return remoteUrl;
    }

    @Override
    public void v(String hash) {
        this.hash = hash;
    }

    @Override
    public String w() {
        return thumbPath;
    }

    @Override
    public void w(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    @Override
    public float x() {
        return duration;
    }

    @Override
    public void x(String caption) {
        this.caption = caption;
    }

    @Override
    public String y() {
        return title;
    }

    @Override
    public void y(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public int z() {
        return width;
    }

    @Override
    public void z(String note) {
        this.note = note;
    }
}
