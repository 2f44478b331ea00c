/*
 * Contract for reporting the start of a file-selection task, its progress messages, and its final
 * outcome.
 */
package com.elvavo.elvavo.debug;

import java.io.File;

public interface ChannelApiDemoActivity$HandleSelectMediaFileCallback {
    public void onStart();

    public void onProgress(String message);

    public void onComplete(boolean result, File file, long size);
}
