/*
 * Supplies a media-session custom action that cycles the repeat mode and keeps
 * ShuffleSingleItemQueueNavigator informed. The mode starts at 0, and the navigator is told about
 * it in the constructor. Each custom action advances the mode and notifies the navigator, and
 * getCustomAction rebuilds the action's label and icon from the current mode.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.util.RepeatModeUtil;
import com.welvetra.wispiapp.R;

/**
 * Provides a {@link PlaybackStateCompat.CustomAction} for toggling the repeat mode of a player.
 */
public final class CustomRepeatModeActionProvider implements MediaSessionConnector.CustomActionProvider {

    private final CharSequence repeatAllDescription;
    private final CharSequence repeatOneDescription;
    private final CharSequence repeatOffDescription;
    private final ShuffleSingleItemQueueNavigator navigator;
    /**
     * Holds 0, 1 or 2, matching the off, one and all cases in getCustomAction.
     */
    private int repeatMode;

    CustomRepeatModeActionProvider(Context context, ShuffleSingleItemQueueNavigator navigator) {
        this.navigator = navigator;
        repeatAllDescription =
                context.getString(R.string.exo_media_action_repeat_all_description);
        repeatOneDescription =
                context.getString(R.string.exo_media_action_repeat_one_description);
        repeatOffDescription =
                context.getString(R.string.exo_media_action_repeat_off_description);
        repeatMode = 0;
        this.navigator.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        // Mask 3 enables both the one and the all toggles, so the mode cycles 0 to 1 to 2 and back
        // to 0. The action name and extras are ignored.
        int proposedRepeatMode = RepeatModeUtil.getNextRepeatMode(repeatMode, 3);
        // The navigator is notified only on an actual change.
        if (repeatMode != proposedRepeatMode) {
            repeatMode = proposedRepeatMode;
            navigator.onRepeatModeChanged(repeatMode);
        }
    }

    @Override
    public PlaybackStateCompat.CustomAction getCustomAction() {
        CharSequence repeatLabel;
        int repeatIcon;
        switch (repeatMode) {
            case 2:
                repeatLabel = repeatAllDescription;
                repeatIcon = R.drawable.exo_media_action_repeat_all;
                break;
            case 1:
                repeatLabel = repeatOneDescription;
                repeatIcon = R.drawable.exo_media_action_repeat_one;
                break;
            // Any other value, including 0, shows the off label and icon.
            default:
                repeatLabel = repeatOffDescription;
                repeatIcon = R.drawable.exo_media_action_repeat_off;
                break;
        }
        return new PlaybackStateCompat.CustomAction.Builder(
                "ACTION_EXO_REPEAT_MODE", repeatLabel, repeatIcon)
                .build();
    }
}
