/*
 * Relays a media-file selection for an audio message to ChannelApiDemoActivity: progress text goes
 * to consoleLog when it exists, and completion hands the file and lastInput to sendAudioMessage.
 */
package com.elvavo.elvavo.debug;

import java.io.File;

class ChannelApiDemoActivity$AudioMessageFileCallback implements ChannelApiDemoActivity$HandleSelectMediaFileCallback {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$AudioMessageFileCallback(ChannelApiDemoActivity channelApiDemoActivity) {
        this.activity = channelApiDemoActivity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String message) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine(message);
        }
    }

    @Override
    public void onComplete(boolean success, File file, long contentLength) {
        // A failed selection passes null as the file; lastInput is read at completion.
        this.activity.sendAudioMessage(this.activity.lastInput, !success ? null : file);
    }
}
