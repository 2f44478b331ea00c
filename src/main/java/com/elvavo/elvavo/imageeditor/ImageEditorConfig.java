/*
 * Parcelable settings for the image editor: a FileSize preset, an enabled flag and maximum width
 * and height. Instances are made through Builder, which changes one config object and returns it
 * from build, or rebuilt from a Parcel by CREATOR. The Parcel constructor must read fields in the
 * order writeToParcel writes them.
 */
package com.elvavo.elvavo.imageeditor;

import android.os.Parcel;
import android.os.Parcelable;

import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;

public class ImageEditorConfig implements Parcelable {
    public static int defaultSize = -1;

    private FileSize fileSize;
    private boolean enabled = false;

    /**
     * -1 is kept when the builder does not set a limit.
     */
    private int maxWidth = -1;
    private int maxHeight = -1;

    public enum FileSize {
        /**
         * Each preset carries a MegaPixels value from the Adobe Creative SDK, read through the
         * public value field.
         */
        ROOM_PROFILE(MegaPixels.Mp5),
        ACCOUNT_PROFILE(MegaPixels.Mp12),
        ROOM_IMAGE(MegaPixels.Mp15);
        public MegaPixels value;

        FileSize(MegaPixels value) {
            this.value = value;
        }
    }

    protected ImageEditorConfig(Parcel in) {
        int tmpFileSize = in.readInt();
        // -1 stands for a null fileSize; any other int is an ordinal index into values(), so write
        // and read need the same constant order.
        this.fileSize = tmpFileSize == -1 ? null : FileSize.values()[tmpFileSize];
        this.enabled = in.readByte() != 0;
        this.maxWidth = in.readInt();
        this.maxHeight = in.readInt();
    }

    public FileSize getFileSize() {
        return fileSize;
    }

    public ImageEditorConfig(FileSize fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the read side: ordinal or -1, enabled as one byte, then width, then height.
        dest.writeInt(this.fileSize == null ? -1 : this.fileSize.ordinal());
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxWidth);
        dest.writeInt(this.maxHeight);
    }

    /**
     * Android's Parcelable mechanism looks up this static field to rebuild instances.
     */
    public static final Creator<ImageEditorConfig> CREATOR = new Creator<ImageEditorConfig>() {
        @Override
        public ImageEditorConfig createFromParcel(Parcel source) {
            return new ImageEditorConfig(source);
        }

        @Override
        public ImageEditorConfig[] newArray(int size) {
            return new ImageEditorConfig[size];
        }
    };

    /**
     * build returns the builder's own config, so calls made on the builder after build still
     * change the object already returned.
     */
    public static class Builder {
        private ImageEditorConfig config;

        public Builder(FileSize fileSize) {
            this.config = new ImageEditorConfig(fileSize);
        }

        /**
         * Sets the enabled flag
         */
        public Builder Enable() {
            this.config.enabled = true;

            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            this.config.maxWidth = maxWidth;

            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.config.maxHeight = maxHeight;

            return this;
        }

        public ImageEditorConfig build() {
            return this.config;
        }
    }
}
