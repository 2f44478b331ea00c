package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

/**
 * Mutable per-holder view model for a video row. It is filled by chained with* calls after reset()
 * and read by applyDisplayState.
 */
class VideoItemViewHolder$DisplayState {
    boolean indeterminate;
    // if waitingTextRes is 0, the waiting text is hidden
    int waitingTextRes;
    boolean dimmed;
    int iconRes;
    int duration;
    float progress;
    long size;
    // if true, progress and size are displayed
    // otherwise hidden
    boolean showProgress = false;

    public VideoItemViewHolder$DisplayState() {
        reset();
    }

    /**
     * Defaults: not dimmed, no icon, no text, no duration, size 0, no progress. Each state sets
     * only what differs.
     */
    public void reset() {
        this.indeterminate = false;
        this.waitingTextRes = 0;
        this.dimmed = false;
        this.iconRes = 0;
        this.duration = 0;
        this.progress = 0;
        this.size = 0;
        this.showProgress = false;
    }

    /**
     * Takes effect only when showProgress is false, since applyDisplayState checks progress first.
     */
    public VideoItemViewHolder$DisplayState withIndeterminate() {
        indeterminate = true;
        return this;
    }

    public VideoItemViewHolder$DisplayState withStatusText(int waitingTextRes) {
        this.waitingTextRes = waitingTextRes;
        return this;
    }

    public VideoItemViewHolder$DisplayState withDimmed() {
        this.dimmed = true;
        return this;
    }

    public VideoItemViewHolder$DisplayState withIcon(int icon) {
        this.iconRes = icon;
        return this;
    }

    public VideoItemViewHolder$DisplayState withDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * The only setter that enables the progress display; it also overwrites size with total.
     */
    public VideoItemViewHolder$DisplayState withProgress(float progress, long total) {
        this.progress = progress;
        size = total;
        showProgress = true;
        return this;
    }

    public VideoItemViewHolder$DisplayState withSize(long size) {
        this.size = size;
        return this;
    }
}
