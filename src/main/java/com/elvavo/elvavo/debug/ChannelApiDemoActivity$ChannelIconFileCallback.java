/*
 * Passes a selected media file and lastInput on to uploadChannelIconFile of
 * ChannelApiDemoActivity; progress text goes to consoleLog when it exists, and onStart does
 * nothing.
 */
package com.elvavo.elvavo.debug;

import java.io.File;

class ChannelApiDemoActivity$ChannelIconFileCallback implements ChannelApiDemoActivity$HandleSelectMediaFileCallback {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$ChannelIconFileCallback(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(boolean success, File file, long length) {
        // Stays null when success is false, so a failed selection still reaches
        // uploadChannelIconFile, with a null file.
        File selectedFile = null;
        ChannelApiDemoActivity target = this.activity;
        String input = this.activity.lastInput;
        if (success) {
            selectedFile = file;
        }
        target.uploadChannelIconFile(input, selectedFile);
    }

    @Override
    public void onProgress(String message) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine(message);
        }
    }

    @Override
    public void onStart() {
    }
}
