package com.elvavo.elvavo.ui.channel.inputbar;

import java.io.File;

/**
 * API listener for different record actions.
 */
public interface ChannelRecordListener {
    void onRecordStarted();

    /**
     * audioLength is in milliseconds: the file's metadata duration, else the recorder's own
     * duration.
     */
    void onRecordFinished(File file, long audioLength);

    void onRecordCancelled();
}
