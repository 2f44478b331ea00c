/*
 * Holds the mutable per-post state for a channel chat room post: upload or download state and
 * progress, the latter both as a fraction and in bytes, plus the audio pause flag and playing
 * time. Playing status is not stored but read live from the shared AudioPlayer singleton by
 * comparing sources. As Serializable, all five fields go into its serialized form.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.elvavo.utils.audio.AudioPlayer;

import java.io.Serializable;

public class ChannelChatRoomFragment$ChannelPostDataState implements Serializable {

    private int uploadDownloadState;
    /**
     * Kept apart from progressInBytes; no setter updates the other, so callers must set both.
     */
    private float uploadDownloadProgress;
    private long progressInBytes;
    private boolean audioPaused;
    private int audioPlayingTime;

    public int getAudioPlayingTime() {
        return audioPlayingTime;
    }

    public void setAudioPlayingTime(int i) {
        audioPlayingTime = i;
    }

    /**
     * Reads the player's current source live instead of a stored flag. source must not be null, since
     * equals is called on it.
     */
    public boolean isPlayingAudio(String source) {
        return source.equals(AudioPlayer.getInstance().getCurrentSource());
    }

    public boolean isAudioPaused() {
        return audioPaused;
    }

    public void setAudioPaused(boolean flag) {
        audioPaused = flag;
    }

    public int getUploadDownloadState() {
        return uploadDownloadState;
    }

    public void setUploadDownloadState(int i) {
        uploadDownloadState = i;
    }

    public void setUploadDownloadProgress(float f) {
        uploadDownloadProgress = f;
    }

    public float getUploadDownloadProgress() {
        return uploadDownloadProgress;
    }

    public long getProgressInBytes() {
        return progressInBytes;
    }

    public void setProgressInBytes(long l) {
        progressInBytes = l;
    }

    /**
     * progressInBytes is not part of this text, so two states differing only in bytes print the
     * same.
     */
    @Override
    public String toString() {
        return (new StringBuilder())
                .append("ChannelPostDataState{uploadDownloadState=")
                .append(uploadDownloadState)
                .append(", uploadDownloadProgress=")
                .append(uploadDownloadProgress)
                .append(", audioPaused=")
                .append(audioPaused)
                .append(", audioPlayingTime=")
                .append(audioPlayingTime)
                .append('}').toString();
    }
}
