package com.elvavo.elvavo.multiplemediaselect.multimediafolder;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;

/**
 * One picked media file (gallery photo or video, camera shot, shared file) with the caption and the
 * compress choice made in the edit / preview screens. Travels in intents both as Serializable
 * (lists, "selected_items") and as Parcelable ("media_item").
 */
public class MediaObject implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    /** MediaStore id, or -1 for files that do not come from the media store. */
    private int id;
    private String path;
    private MediaType type;
    private long modifiedTime;
    private String caption;
    /** Videos are compressed before sending unless the user asks for the original. */
    private boolean compress = true;

    public MediaObject(int id, String path, MediaType type, long modifiedTime) {
        this.id = id;
        this.path = path;
        this.type = type;
        this.modifiedTime = modifiedTime;
    }

    protected MediaObject(Parcel in) {
        id = in.readInt();
        path = in.readString();
        int t = in.readInt();
        type = t < 0 ? null : MediaType.values()[t];
        modifiedTime = in.readLong();
        caption = in.readString();
        compress = in.readInt() != 0;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return path;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    public MediaType getType() {
        return type;
    }

    public MediaType getMediaType() {
        return type;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    /** The original file is sent when the user turned compression off. */
    public boolean isOriginal() {
        return !compress;
    }

    /** The caption given in the edit / preview screen, sent with the media (null for none). */
    public String getDisplayName() {
        return caption;
    }

    public Uri getUri() {
        return path == null ? null : Uri.fromFile(new File(path));
    }

    /**
     * Media-store items are the same item when their ids match (an edit may change the path);
     * items from elsewhere (id -1) match by path.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaObject)) return false;
        MediaObject other = (MediaObject) o;
        if (type != other.type || id != other.id) return false;
        return id != -1 || (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        int h = 31 * id + (type == null ? 0 : type.hashCode());
        return id != -1 || path == null ? h : 31 * h + path.hashCode();
    }

    @Override
    public String toString() {
        return "MediaObject{" + id + ", " + type + ", " + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeLong(modifiedTime);
        dest.writeString(caption);
        dest.writeInt(compress ? 1 : 0);
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
}
