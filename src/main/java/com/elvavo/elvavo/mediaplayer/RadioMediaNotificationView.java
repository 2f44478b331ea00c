/*
 * Notification view for radio that shows a single play or pause button in place of the base set of
 * actions. Both buttons send the same ACTION_PLAY_PAUSE media button intent, so the session
 * toggles playback either way. addActions chooses the pause button while playing and the play
 * button otherwise.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.PlaybackStateCompat;

import com.welvetra.wispiapp.R;

public class RadioMediaNotificationView extends MediaNotificationManager {
    RadioMediaNotificationView(Context context, Intent launchIntent) {
        super(context, launchIntent);
    }

    @Override
    protected void initActions() {
        Resources resources = context.getResources();
        actions.put(PlaybackStateCompat.ACTION_PLAY,
                new NotificationCompat.Action(
                        R.drawable.ic_mp_player_play,
                        resources.getString(R.string.exo_controls_play_description),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE)
                ));
        actions.put(PlaybackStateCompat.ACTION_PAUSE,
                new NotificationCompat.Action(
                    R.drawable.ic_mp_player_pause,
                    resources.getString(R.string.exo_controls_pause_description),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE)
                ));
    }

    @Override
    protected void addActions(NotificationCompat.Builder builder, boolean isPlaying) {
        builder.addAction(actions.get(isPlaying ?
                PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY));
    }
}
