package com.elvavo.elvavo.utils.compress;

/**
 * Runs one compression with the stored dimensions. It reports to the listener the manager holds
 * for the path when the run starts.
 */
class VideoCompressManager$CompressTask
        implements Runnable {

    @Override
    public void run() {
        VideoCompressManager$CompressListener listener = manager.listeners.get(mediaPath);
        if (listener != null)
            listener.onStart(mediaPath);
        VideoCompresser$Result result = compresser.compress(mediaPath, width, height, rotation);
        // An interrupt during compression makes the outcome a cancellation, whatever compress
        // returned.
        if (Thread.currentThread().isInterrupted()) {
            if (listener != null)
                listener.onCancelled();
            return;
        }
        if (listener != null)
            if (result != null)
                listener.onCompleted(result, mediaPath);
            else
                listener.onFailure(mediaPath);
        // The listener entry is removed only after completion or failure; a cancelled run returns
        // before this.
        manager.listeners.remove(mediaPath);
    }

    protected VideoCompresser compresser;
    protected String mediaPath;
    protected int width;
    protected int height;
    protected int rotation;
    protected VideoCompressManager manager;

    public VideoCompressManager$CompressTask(VideoCompresser compresser, String mediaPath, int width, int height, int
            rotation, VideoCompressManager manager) {
        this.compresser = compresser;
        this.mediaPath = mediaPath;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.manager = manager;
    }
}
