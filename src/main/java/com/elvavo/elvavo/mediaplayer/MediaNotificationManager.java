/*
 * Builds and posts the media-style playback notification that has previous, play or pause, and
 * next buttons. startNotification takes a snapshot of metadata, playback state and session token
 * from the media session. It returns the first notification it manages to build, so the caller can
 * start a foreground service with it. After that, updatePlaybackState and updateMetadata each
 * rebuild the notification from the cached state and repost it under one fixed id.
 * stopNotification cancels it. Building fails quietly, returning null, until both a playback
 * channel id and metadata exist.
 */
package com.elvavo.elvavo.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.elvavo.Log;
import com.elvavo.elvavo.notification.NotificationChannelType;
import com.welvetra.wispiapp.R;

import java.util.LinkedHashMap;
import java.util.Map;

class MediaNotificationManager {
    private final static String TAG = MediaNotificationManager.class.getSimpleName();
    /**
     * Serves both as the id passed to notify and cancel and as the request code of the content
     * PendingIntent.
     */
    protected final static int NOTIFICATION_ID = 412;

    private final NotificationManager notificationManager;
    protected final Context context;
    private final PendingIntent contentIntent;
    private final PendingIntent stopIntent;
    /**
     * True once startNotification has returned a notification; cleared by stopNotification or by
     * the owner through setNotificationStarted.
     */
    private boolean notificationStarted;

    private final Bitmap placeholderBitmap;

    private MediaMetadataCompat metadata;
    private MediaSessionCompat.Token sessionToken;
    private int playbackState;

    /**
     * Notification control buttons, keyed by the playback action they show
     */
    protected final Map<Long, NotificationCompat.Action> actions;

    MediaNotificationManager(@NonNull Context context, Intent backIntent) {
        this.context = context;

        // The platform manager posts and cancels notifications; the app's own NotificationManager,
        // used in createNotification, only supplies channel data.
        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The PendingIntent to launch our activity if the user selects this notification
        if (backIntent != null) {
            contentIntent = PendingIntent.getActivity(
                    context, NOTIFICATION_ID, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = null;
        }

        // Custom intent for control "stop" button
        Intent stopIntent = new Intent(context, MediaPlaybackService.class);
        stopIntent.setAction(MediaPlaybackService.ACTION_STOP);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code and
        // replaces it with this stop intent.
        this.stopIntent = PendingIntent.getService(context, MediaPlaybackService.STOP_REQUEST_CODE, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Filled before the first build because buildMediaStyle and addActions read this map on
        // every rebuild.
        actions = new LinkedHashMap<>();
        initActions();

        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_album_placeholder);

        // Cancels every notification this app has posted through the platform manager, not only
        // the playback one.
        notificationManager.cancelAll();
    }

    /**
     * Reads the session's controller, so later rebuilds work from the session's current metadata,
     * state and token and not from stale fields.
     */
    private void updateSessionData(MediaSessionCompat mediaSession) {
        metadata = mediaSession.getController().getMetadata();
        playbackState = mediaSession.getController().getPlaybackState().getState();
        sessionToken = mediaSession.getSessionToken();
    }

    /**
     * Play and pause both send the same ACTION_PLAY_PAUSE media button. They are stored under
     * separate keys only so the button can show the icon and label that fit the current state.
     */
    protected void initActions() {
        Resources res = context.getResources();

        // Previous button
        actions.put(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS, new NotificationCompat.Action(
                R.drawable.ic_mp_lock_previous, res.getString(R.string.exo_controls_previous_description),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));

        // Play and pause button
        actions.put(PlaybackStateCompat.ACTION_PLAY, new NotificationCompat.Action(
                R.drawable.ic_mp_player_play, res.getString(R.string.exo_controls_play_description),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE)));

        actions.put(PlaybackStateCompat.ACTION_PAUSE, new NotificationCompat.Action(
                R.drawable.ic_mp_player_pause, res.getString(R.string.exo_controls_pause_description),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE)));

        // Next button
        actions.put(PlaybackStateCompat.ACTION_SKIP_TO_NEXT, new NotificationCompat.Action(
                R.drawable.ic_mp_lock_next, res.getString(R.string.exo_controls_next_description),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));
    }

    /**
     * Buffering counts as playing, so the pause button and the ongoing flag stay in place while
     * the player buffers.
     */
    private boolean isPlayingState() {
        return PlaybackStateCompat.STATE_PLAYING == playbackState || PlaybackStateCompat.STATE_BUFFERING == playbackState;
    }

    /**
     * Start notification. Returns notification, if it is not already created.
     *
     * @param session MediaSession, that contains media data
     * @return Notification, if it is not already created
     */
    public Notification startNotification(MediaSessionCompat session) {
        // The snapshot is taken on every call, including repeat calls, before anything is built.
        updateSessionData(session);
        Notification notification = createNotification();
        // On a first call, a null build (no channel or no metadata yet) leaves the flag false, so
        // the next call tries again. In every other case the method returns null.
        if (!notificationStarted) {
            if (notification != null) {
                notificationStarted = true;
                return notification;
            }
        } else {
            // already started: post the notification again with the current metadata
            updateMetadata(metadata);
        }
        return null;
    }

    public void stopNotification() {
        Log.debug("stop notification");
        notificationStarted = false;
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public void setNotificationStarted(boolean started) {
        notificationStarted = started;
    }

    /**
     * Posts whether or not the notification has been started. Any exception from building or
     * posting is logged and swallowed, so the shown notification keeps its last content.
     */
    public void updatePlaybackState(PlaybackStateCompat playbackState) {
        this.playbackState = playbackState.getState();
        try {
            notificationManager.notify(NOTIFICATION_ID, createNotification());
        } catch (Exception e) {
            Log.error(e.getMessage());
        }
    }

    public void updateMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
        try {
            notificationManager.notify(NOTIFICATION_ID, createNotification());
        } catch (Exception e) {
            Log.error(e.getMessage());
        }
    }

    /**
     * The cancel button fires the stop intent, so dismissing it on older platforms stops the
     * service through ACTION_STOP.
     */
    private MediaStyle buildMediaStyle() {
        final MediaStyle mediaStyle = new MediaStyle();
        mediaStyle.setShowCancelButton(true)
                .setCancelButtonIntent(stopIntent)
                .setMediaSession(sessionToken);

        // The indices point into the actions added to the builder, not into this map. addActions
        // adds previous, play or pause, and next, so indices 0, 1 and 2 show all three. With the
        // four default map entries, size 4 takes this branch.
        if (actions.size() >= 3) {
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
        } else {
            mediaStyle.setShowActionsInCompactView(0);
        }

        return mediaStyle;
    }

    /*
     * We need to show custom control buttons in the notification, depending on playback state.
     */
    protected void addActions(final NotificationCompat.Builder builder, boolean playing) {
        // Adds exactly three buttons in a fixed order, which the compact-view indices in
        // buildMediaStyle rely on.
        builder.addAction(actions.get(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        builder.addAction(actions.get(playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY));
        builder.addAction(actions.get(PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
    }

    /**
     * Builds the playback notification, or returns null if the playback channel has no id
     */
    private Notification createNotification() {
        Log.debug("createNotification ");
        // This local deliberately shadows the platform manager field; it is the app's channel
        // registry.
        com.elvavo.elvavo.notification.NotificationManager notificationManager =
                com.elvavo.elvavo.notification.NotificationManager.getInstance();
        // The channel is reset before its id is read, on every build.
        notificationManager.resetChannel(NotificationChannelType.PLAYBACK);
        String CHANNEL_ID = notificationManager.getChannelDescription(NotificationChannelType.PLAYBACK);
        // The session's first metadata is set on the service executor and may not be there yet:
        // the notification then follows with it (updateMetadata).
        if (CHANNEL_ID == null || metadata == null) {
            Log.debug(TAG, "channelId for Playback is null");
            return null;
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID);

        final MediaDescriptionCompat description = metadata.getDescription();
        // The album comes from a string extra in the metadata bundle. If the extra is missing, the
        // sub text is null.
        String albumName = metadata.getBundle().getString("queue_item_extras_album");
        Bitmap art = description.getIconBitmap();

        final boolean playing = isPlayingState();
        notificationBuilder
                .setStyle(buildMediaStyle())
                .setLargeIcon(art == null ? placeholderBitmap : art)
                .setSmallIcon(R.drawable.small_play)
                .setContentIntent(contentIntent)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(albumName)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(playing);

        addActions(notificationBuilder, playing);

        return notificationBuilder.build();
    }
}
