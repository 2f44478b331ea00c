/*
 * Callbacks AudioPlayer uses to report progress, failure, pauses and stops with position.
 */
package com.elvavo.elvavo.utils.audio;

public interface AudioPlayerEventListener {
	public void onProgress(double currentPosition);
	public void onFailure();
	public void onStopped(String sourceKey, boolean playNext, int progress);
    public void onPaused(int progress);
}
