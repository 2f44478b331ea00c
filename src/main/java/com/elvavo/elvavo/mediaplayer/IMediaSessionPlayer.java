/*
 * Defines the player contract that the playback service drives, so one service can host several
 * player kinds picked by a type number. The service calls initialize once, with the session, a
 * data provider and a listener, and calls release when it drops the player. Between those calls it
 * forwards session metadata and playback-state changes through updateMetadata and
 * updatePlaybackState. It also asks the player for its notification and id so it can move itself
 * into or out of the foreground.
 */
package com.elvavo.elvavo.mediaplayer;

import android.app.Notification;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.elvavo.elvavo.mediaplayer.params.PlayerParameters;
import com.elvavo.elvavo.mediaplayer.provider.MediaDataProvider;

interface IMediaSessionPlayer {
    /**
     * The listener passed here is how the player reports a loaded playlist, a requested media id
     * and a cleared queue back to the service.
     */
    void initialize(Context context, MediaSessionCompat mediaSession, MediaDataProvider dataProvider, MediaSessionPlayer.MediaSessionPlayerListener listener);

    void release();

    void updateMetadata(MediaMetadataCompat metadata);

    void updatePlaybackState(PlaybackStateCompat state);

    void setNotificationStarted(boolean notificationStarted);

    <T extends PlayerParameters> boolean hasActiveAction(T params);

    boolean isPlaying();

    MediaDataProvider getDataProvider();

    int getNotificationId();

    /**
     * The service checks the result for null and skips the foreground start when it is null.
     */
    Notification createNotification();
}
