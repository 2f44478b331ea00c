/*
 * Operations the controller calls on the recording view: starting and stopping the timer,
 * resetting the layout, and setting the delegate.
 */
package com.elvavo.elvavo.ui.channel.inputbar;

/**
 * Represents recording UI
 */
public interface InputBarView {
    void startTimer();

    void setDelegate(RecordDelegate delegate);

    void stopTimer();

    void resetLayout();
}
