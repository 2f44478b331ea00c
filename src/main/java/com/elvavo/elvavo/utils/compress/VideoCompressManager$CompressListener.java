package com.elvavo.elvavo.utils.compress;

/**
 * Callbacks for one compression run: onStart first, then at most one of completed, failure or
 * cancelled.
 */
public interface VideoCompressManager$CompressListener
{

    public abstract void onStart(String path);

    public abstract void onCompleted(VideoCompresser$Result result, String path);

    public abstract void onFailure(String path);

    public abstract void onCancelled();
}
