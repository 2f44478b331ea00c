package com.elvavo.elvavo.mediaplayer;

import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

/**
 * Client side of the media playback session as the UI sees it ({@link MediaPlayer} is the
 * implementation). Indexes are queue positions as displayed (see getShuffleMode).
 */
public interface IMediaPlayer {

    /** Player type from the session extras: 0 music, 1 voice, 3 radio; -1 when there is no player. */
    int getPlayerType();

    boolean isPlaying();

    boolean isPaused();

    boolean isCurrentMedia(String mediaId);

    void togglePlayback();

    void pause();

    void skipToMediaId(String mediaId);

    void seekTo(long pos);

    void skipToNext();

    void skipToPrevious();

    void toggleRepeatMode();

    /** 0 in queue order, 1 shuffled, 2 reversed order (the queue is then shown reversed). */
    int getShuffleMode();

    void setShuffleMode(int mode);

    String getQueueTitle();

    String getQueueName();

    /** The chat type ordinal of the played room, -1 without a session. */
    int getAdditionalInfo();

    String getCurrentMediaId();

    String getPreviousMediaId();

    int getCurrentQueueIndex();

    int getPreviousQueueIndex();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPosition();

    boolean isDownloaded(MediaDescriptionCompat description);

    List<MediaSessionCompat.QueueItem> getQueue();

    String getTitle();

    String getSubtitle();

    /** Artwork of the current item. */
    Uri getMediaUri();

    /** Media (stream) URI of the current item. */
    Uri getUrl();

    int getQueueFilterType();

    /** Asks the service to filter the queue: 1 keeps only downloaded items, 0 all. */
    void setQueueFilterType(int filterType);

    void registerCallback(Callback callback);

    void unregisterCallback(Callback callback);

    /**
     * Player changes; every method does nothing unless overridden.
     */
    abstract class Callback {

        public void onMetadataChanged() {
        }

        public void onPlaybackStateChanged() {
        }

        public void onQueueChanged() {
        }

        public void onRepeatModeChanged(int repeatMode) {
        }

        public void onShuffleModeChanged(int shuffleMode) {
        }
    }
}
