package com.elvavo.filetransfer;

/**
 * A download queued in an ElvavoDownloader. Tasks with the same id are the same download: a
 * second one is refused while the first runs.
 */
public interface IElvavoDownloaderTask {
    String getTaskId();
}
