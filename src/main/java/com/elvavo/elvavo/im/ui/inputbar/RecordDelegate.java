package com.elvavo.elvavo.im.ui.inputbar;

/**
 * What the input bar's view reports to its controller (InputBarImpl): the buttons, and the steps of
 * the press-and-hold voice recording gesture.
 */
public interface RecordDelegate {

    /**
     * The record button was pressed long enough; returns false when recording could not start.
     */
    boolean startRecording();

    /**
     * The record button was released; returns false when nothing was recording.
     */
    boolean releaseRecordingButton();

    /**
     * The gesture was cancelled (slid away or interrupted); the recording is discarded.
     */
    void releaseRecordingOutside();

    void sendText(String text);

    void onEmojiClick();

    void onAttachmentClick();

    void onGifClick();

    void requestRecordPermission();

    boolean hasRecordPermission();
}
