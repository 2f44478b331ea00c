package com.elvavo.elvavo.events.room;

import java.util.List;

/**
 * A music track picked to share in a chat (iTunes share type 3412): the track link, its name and
 * artist, the artwork URLs (first one used) and the preview URL. Values are stored as given.
 */
public class ShareWebMusicEvent extends AbsShareEvent {

    private final String trackId;
    private final String trackName;
    private final String artistName;
    private final List<String> artworkUrls;
    private final String previewUrl;

    public ShareWebMusicEvent(int shareType, String trackId, String trackName, String artistName,
                              List<String> artworkUrls, String previewUrl) {
        super(shareType);
        this.trackId = trackId;
        this.trackName = trackName;
        this.artistName = artistName;
        this.artworkUrls = artworkUrls;
        this.previewUrl = previewUrl;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public List<String> getArtworkUrls() {
        return artworkUrls;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
