package com.elvavo.elvavo.ui.channel.inputbar;

/**
 * API for recording activities.
 */
public interface InputBar {
    void setView(InputBarView view);

    void setRecordListener(ChannelRecordListener listener);

    /**
     * InputBarImpl restores the view layout and listens for ringing calls again here.
     */
    void reset();

    /**
     * InputBarImpl stops listening for calls here; the bar is not used after this.
     */
    void destroy();
}
