/*
 * Every field is final and set once, either by a constructor or from a Parcel. The parcel
 * constructor must read the fields in exactly the order writeToParcel writes them, with strings, a
 * long and ints mixed. If a field is added or moved in only one of the two, every later field is
 * read from the wrong place. CREATOR is what Android uses to rebuild the item on the receiving
 * screen.
 */
package com.elvavo.elvavo.im.share.youtube;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One YouTube video as the share screens and the chat bubbles know it. Passed between screens as a
 * Parcelable under "KEY_YOUTUBE_ITEM" (see YoutubeVideoDetailsActivity and YoutubeShareFragment).
 * The duration is in seconds and is -1 when YouTube gave none.
 */
public class YoutubeItem implements Parcelable {

    private final String youtubeID;
    private final String title;
    private final long numOfViews;
    private final int durationSec;
    private final String thumbnailURL;
    private final String hiResThumbnailUrl;
    /**
     * Pixel size of the thumbnail. Both are 0 when the six-argument constructor built the item.
     */
    private final int thumbnailWidth;
    private final int thumbnailHeight;

    public YoutubeItem(String youtubeID, String title, long numOfViews, int durationSec,
                       String thumbnailURL, String hiResThumbnailUrl) {
        this(youtubeID, title, numOfViews, durationSec, thumbnailURL, hiResThumbnailUrl, 0, 0);
    }

    public YoutubeItem(String youtubeID, String title, long numOfViews, int durationSec,
                       String thumbnailURL, String hiResThumbnailUrl, int thumbnailWidth, int thumbnailHeight) {
        this.youtubeID = youtubeID;
        this.title = title;
        this.numOfViews = numOfViews;
        this.durationSec = durationSec;
        this.thumbnailURL = thumbnailURL;
        this.hiResThumbnailUrl = hiResThumbnailUrl;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
    }

    /**
     * Mirrors writeToParcel field by field. A Parcel read out of that order gives wrong values
     * rather than an error.
     */
    protected YoutubeItem(Parcel in) {
        youtubeID = in.readString();
        title = in.readString();
        numOfViews = in.readLong();
        durationSec = in.readInt();
        thumbnailURL = in.readString();
        hiResThumbnailUrl = in.readString();
        thumbnailWidth = in.readInt();
        thumbnailHeight = in.readInt();
    }

    public String getYoutubeID() {
        return youtubeID;
    }

    public String getTitle() {
        return title;
    }

    public long getNumOfViews() {
        return numOfViews;
    }

    public int getDurationSec() {
        return durationSec;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    /**
     * Falls back to the default thumbnail when no larger one was given.
     */
    public String getHiResThumbnailUrl() {
        return hiResThumbnailUrl != null ? hiResThumbnailUrl : thumbnailURL;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings may be null, and writeString and readString carry null across unchanged.
        dest.writeString(youtubeID);
        dest.writeString(title);
        dest.writeLong(numOfViews);
        dest.writeInt(durationSec);
        dest.writeString(thumbnailURL);
        dest.writeString(hiResThumbnailUrl);
        dest.writeInt(thumbnailWidth);
        dest.writeInt(thumbnailHeight);
    }

    public static final Creator<YoutubeItem> CREATOR = new Creator<YoutubeItem>() {
        @Override
        public YoutubeItem createFromParcel(Parcel in) {
            return new YoutubeItem(in);
        }

        @Override
        public YoutubeItem[] newArray(int size) {
            // Only allocates the array; its slots stay null until filled.
            return new YoutubeItem[size];
        }
    };
}
