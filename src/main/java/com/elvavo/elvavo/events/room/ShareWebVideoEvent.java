/*
 * A share event with a video's title, URL, int duration and thumbnail URL, all final and set once
 * in the constructor. As a direct AbsShareEvent subclass, it reaches ofType(AbsShareEvent.class)
 * subscribers.
 */
package com.elvavo.elvavo.events.room;

public class ShareWebVideoEvent extends AbsShareEvent {

    private final String title;

    private final String url;

    private final int duration;

    private final String thumbnailUrl;

    public ShareWebVideoEvent(int shareType, String title, String url, int duration, String thumbnailUrl) {
        super(shareType);
        this.title = title;
        this.url = url;
        this.duration = duration;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
