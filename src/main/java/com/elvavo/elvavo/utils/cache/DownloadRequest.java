package com.elvavo.elvavo.utils.cache;

/**
 * One caller's request to ShutterbugManager: the url and the listener (a file or an image
 * listener) to tell about it.
 */
public class DownloadRequest {

    private final String url;
    private final Object listener;

    public DownloadRequest(String url, Object listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public Object getListener() {
        return listener;
    }
}
