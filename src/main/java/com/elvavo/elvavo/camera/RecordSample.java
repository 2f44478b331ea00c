/*
 * A recorded clip consumed by NativeWrapper: its file, its rotation in degrees and optional trim
 * bounds in milliseconds. It is parcelable so it can be passed between Android components.
 */
package com.elvavo.elvavo.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class RecordSample implements Parcelable {

    private File file;
    private int rotation;
    /**
     * Both trims default to -1; equal values mean conversion applies no trim.
     */
    private long trimStart = -1;
    private long trimEnd = -1;

    public static final Creator<RecordSample> CREATOR = new Creator<RecordSample>() {
        @Override
        public RecordSample createFromParcel(Parcel source) {
            return new RecordSample(source);
        }

        @Override
        public RecordSample[] newArray(int size) {
            return new RecordSample[size];
        }
    };

    public RecordSample(File file, int orientation) {
        this.file = file;
        this.rotation = orientation;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    public RecordSample(Parcel in) {
        trimStart = in.readLong();
        trimEnd = in.readLong();
        file = new File(in.readString());
        rotation = in.readInt();
    }

    protected File getFile() {
        return file;
    }

    protected int getRotation() {
        return rotation;
    }

    protected long getTrimStart() {
        return trimStart;
    }

    protected long getTrimEnd() {
        return trimEnd;
    }

    protected void setTrimStart(long start) {
        this.trimStart = start;
    }

    protected void setTrimEnd(long end) {
        this.trimEnd = end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(trimStart);
        dest.writeLong(trimEnd);
        // Only the absolute path is written, and the Parcel constructor rebuilds a File from it.
        dest.writeString(file.getAbsolutePath());
        dest.writeInt(rotation);
    }

}
