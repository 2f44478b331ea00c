/*
 * Toggles a three-state shuffle setting from a media session custom action and publishes that
 * setting back as a button. onCustomAction updates the shared shuffleMode field and pushes it to
 * both the queue navigator and the controller. getCustomAction rebuilds the button from the same
 * field.
 */
package com.elvavo.elvavo.mediaplayer;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.welvetra.wispiapp.R;

public class ShuffleModeActionProvider implements MediaSessionConnector.CustomActionProvider {

    private MediaControllerCompat mediaController;
    private ShuffleSingleItemQueueNavigator queueNavigator;
    /**
     * Holds 0 when shuffling is off, or 1 or 2 for an active variant; both the icon and the echoed
     * extras come from this value.
     */
    private int shuffleMode;

    ShuffleModeActionProvider(ShuffleSingleItemQueueNavigator queueNavigator, MediaControllerCompat mediaController) {
        this.queueNavigator = queueNavigator;
        this.mediaController = mediaController;
        this.shuffleMode = 0;
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        if (extras == null) return;

        // The action name is not checked, and a missing key reads as 0, which always leaves the
        // mode at 0.
        final int sm = extras.getInt("com.elvavo.elvavo.mediaplayer.ACTION_EXO_SHUFFLE_MODE");
        // selecting the active mode again turns shuffling off
        shuffleMode = shuffleMode == sm ? 0 : sm;

        queueNavigator.setShuffleMode(shuffleMode);
        // Modes 1 and 2 both become SHUFFLE_MODE_ALL, so only the queue navigator can tell them
        // apart.
        mediaController.getTransportControls().setShuffleMode(shuffleMode == 2 || shuffleMode == 1
                ? PlaybackStateCompat.SHUFFLE_MODE_ALL : PlaybackStateCompat.SHUFFLE_MODE_NONE);
    }

    @Override
    public PlaybackStateCompat.CustomAction getCustomAction() {
        int resId;
        switch(shuffleMode) {
            case 1:
                resId = R.drawable.shuffle_active;
                break;
            case 2:
                resId = R.drawable.swap_active;
                break;
            case 0:
            default:
                resId = R.drawable.swap;
        }
        final Bundle extras = new Bundle();
        // Echoing the current mode means a controller that sends these extras back selects the
        // active mode again, which turns shuffling off.
        extras.putInt("com.elvavo.elvavo.mediaplayer.ACTION_EXO_SHUFFLE_MODE", shuffleMode);
        return new PlaybackStateCompat.CustomAction.Builder(
                "com.elvavo.elvavo.mediaplayer.ACTION_EXO_SHUFFLE_MODE", "shuffle", resId)
                .setExtras(extras)
                .build();
    }
}
