/*
 * Feeds a selected video file into a video message. Progress text is echoed to the console, and on
 * completion the activity sends the message using its last input.
 */
package com.elvavo.elvavo.debug;

import java.io.File;

class ChannelApiDemoActivity$VideoMessageFileCallback implements ChannelApiDemoActivity$HandleSelectMediaFileCallback {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$VideoMessageFileCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing is needed when the task starts.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String progress) {
        if (activity.consoleLog != null) {
            activity.consoleLog.appendLine(progress);
        }
    }

    @Override
    public void onComplete(boolean result, File file, long filesize) {
        // When the task failed, the message is sent with a null file rather than a partial one.
        activity.sendVideoMessage(activity.lastInput, result ? file : null);
    }
}
