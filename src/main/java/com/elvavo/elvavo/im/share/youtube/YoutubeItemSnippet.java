package com.elvavo.elvavo.im.share.youtube;

/**
 * One search hit before its details arrive. A search response gives no duration or view count, so
 * each snippet waits for the JSON of its own video-details request (parseDetail), which
 * YoutubeUtils.toYoutubeItems then reads back through getDetailsJson.
 */
public class YoutubeItemSnippet {

    public final String videoId;
    public final String title;
    public final String thumbnailUrlSD;
    public final String thumbnailUrlHD;
    public final int thumbnailWidth;
    public final int thumbnailHeight;

    private volatile String detailsJson;

    public YoutubeItemSnippet(String videoId, String title, String thumbnailUrlSD, String thumbnailUrlHD,
                              int thumbnailWidth, int thumbnailHeight) {
        this.videoId = videoId;
        this.title = title;
        this.thumbnailUrlSD = thumbnailUrlSD;
        this.thumbnailUrlHD = thumbnailUrlHD;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
    }

    /**
     * Keeps the details response of this snippet's video. Called from the detail request's
     * callback thread, and read on the UI-update task's thread.
     */
    public void parseDetail(String detailsJson) {
        this.detailsJson = detailsJson;
    }

    /**
     * The details response, or an empty result when none came back, so that toYoutubeItems gives
     * this video a duration of -1 and no view count.
     */
    public String getDetailsJson() {
        return detailsJson != null ? detailsJson : "{\"items\":[]}";
    }
}
