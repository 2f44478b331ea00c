/*
 * Value holder for one track (link, title, artist, thumbnail URLs and preview URL), set once in
 * the constructor and read through getters; it is Serializable so it can be passed where Java
 * serialization is used.
 */
package com.elvavo.elvavo.im.share.itunes;

import java.io.Serializable;
import java.util.List;

public class ITunesItem implements Serializable {
    private final String trackLink;
    private final String title;
    private final String artistName;
    /**
     * The list is stored as passed, not copied; the row shows only its first entry, and
     * saveToHistory needs at least one entry.
     */
    private final List<String> thumbnailUrls;
    private final String previewURL;

    public ITunesItem(String trackLink, String title, String artistName, List<String> thumbnailUrls, String previewURL) {
        this.trackLink = trackLink;
        this.title = title;
        this.artistName = artistName;
        this.thumbnailUrls = thumbnailUrls;
        this.previewURL = previewURL;
    }

    public String getTrackLink() {
        return trackLink;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public List<String> getThumbnailUrls() {
        return thumbnailUrls;
    }

    public String getPreviewURL() {
        return previewURL;
    }
}
