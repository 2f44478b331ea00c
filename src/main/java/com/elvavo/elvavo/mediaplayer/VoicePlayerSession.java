package com.elvavo.elvavo.mediaplayer;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import com.elvavo.elvavo.mediaplayer.utils.AudioFocusHelper;

/**
 * Voice messages: played like music, but the proximity sensor moves the sound to the earpiece when
 * the phone is held to the ear.
 */
class VoicePlayerSession extends MusicPlayerSession {

    @Override
    protected AudioPlayer createAudioPlayer(Context context, MediaSessionCompat mediaSession) {
        return new AudioPlayer(context, mediaSession) {
            @Override
            protected MediaPlaybackController createPlaybackController(Context context) {
                return new ProximitySensitivePlaybackController(context, new AudioFocusHelper(context, playbackCallback));
            }
        };
    }
}
