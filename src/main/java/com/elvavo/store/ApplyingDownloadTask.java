package com.elvavo.store;

import com.elvavo.channel.packet.store.dto.ServerApplying;
import com.elvavo.filetransfer.IElvavoDownloaderTask;

import java.io.File;

/**
 * Download task for one server applying; file is the target path, and getTaskId (the item id) requires a
 * non-null applying.
 */
class ApplyingDownloadTask implements IElvavoDownloaderTask {

    protected final ServerApplying applying;
    protected final File file;

    public ApplyingDownloadTask(ServerApplying applying, File file) {
        this.applying = applying;
        this.file = file;
    }

    @Override
    public String getTaskId() {
        return applying.getItem();
    }
    
}
