/*
 * A share event with a Gfy id, its URL, and its width and height, all final. It extends
 * AbsShareEvent directly, so ofType(AbsShareEvent.class) delivers it along with the other share
 * events.
 */
package com.elvavo.elvavo.events.room;

public class ShareGfyEvent extends AbsShareEvent {

    private final String gfyId;

    private final String gfyUrl;

    private final int width;

    private final int height;

    public ShareGfyEvent(int shareType, String gfyId, String gfyUrl, int width, int height) {
        super(shareType);
        this.gfyId = gfyId;
        this.gfyUrl = gfyUrl;
        this.width = width;
        this.height = height;
    }

    public String getGfyId() {
        return gfyId;
    }

    public String getGfyUrl() {
        return gfyUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
