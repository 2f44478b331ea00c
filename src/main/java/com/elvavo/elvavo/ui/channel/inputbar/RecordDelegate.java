/*
 * Operations the recording view calls on its controller: starting, stopping and cancelling a
 * recording, and checking and requesting record permission.
 */
package com.elvavo.elvavo.ui.channel.inputbar;

/**
 * API to handle record activities
 */
public interface RecordDelegate {
    boolean tryStartRecording();

    boolean tryStopRecording();

    void cancelRecording();

    void requestRecordPermission();

    boolean hasRecordPermission();
}
