/*
 * Music variant of MediaSessionPlayer: it builds an AudioPlayer and the default
 * MediaNotificationManager, and forwards playback state and metadata changes to that notification
 * manager.
 */
package com.elvavo.elvavo.mediaplayer;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.elvavo.Log;

/**
 * Music player session.
 * Media session player for music audio playback.
 */
class MusicPlayerSession extends MediaSessionPlayer {
    @Override
    protected Player createPlayer(Context context, MediaSessionCompat mediaSession) {
        return createAudioPlayer(context, mediaSession);
    }

    /**
     * A separate hook so subclasses can supply a different AudioPlayer while keeping createPlayer
     * unchanged.
     */
    protected AudioPlayer createAudioPlayer(Context context, MediaSessionCompat mediaSession) {
        return new AudioPlayer(context, mediaSession);
    }

    @Override
    protected MediaNotificationManager createNotificationManager(Context context, Intent launchIntent) {
        return new MediaNotificationManager(context, launchIntent);
    }

    @Override
    public void updatePlaybackState(PlaybackStateCompat state) {
        Log.debug("onPlaybackStateChanged: " + state.getState());

        // Only playing and paused states reach the notification; buffering, stopped and the rest
        // are ignored.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_PAUSED:
                notificationManager.updatePlaybackState(state);
                break;
        }
    }

    @Override
    public void updateMetadata(MediaMetadataCompat metadata) {
        Log.debug("onMetadataChanged: ");

        // Relies on notificationManager, which is set only after the first queue load.
        notificationManager.updateMetadata(metadata);
    }

    @Override
    public Notification createNotification() {
        return notificationManager.startNotification(mediaSession);
    }

    @Override
    public int getNotificationId() {
        // Fixed id, so every notification from this session type replaces the previous one.
        return 412;
    }
}
