/*
 * Holds the byte counts of one download in atomic counters, so the download callback thread can
 * write them while listeners on the main thread read them. Only classes in this package can set
 * the counts.
 */
package com.elvavo.elvavo.utils.download;

import java.util.concurrent.atomic.AtomicLong;

public class DownloadProgress {
    private AtomicLong downloaded;
    private AtomicLong total;
    private String localPath;
    private String messageId;

    public DownloadProgress(String localPath, String messageId) {
        this.downloaded = new AtomicLong();
        this.total= new AtomicLong();
        this.localPath = localPath;
        this.messageId = messageId;
    }

    public long getDownloaded() {
        return downloaded.get();
    }

    void setDownloaded(long downloaded) {
        this.downloaded.set(downloaded);
    }

    public long getTotal() {
        return total.get();
    }

    void setTotal(long total) {
        this.total.set(total);
    }
}
