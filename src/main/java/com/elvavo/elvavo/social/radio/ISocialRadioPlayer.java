package com.elvavo.elvavo.social.radio;

import com.elvavo.elvavo.social.JavaScriptInterface.SocialRadioMetadata;

/**
 * Controls radio playback on behalf of a WebView.
 */
public interface ISocialRadioPlayer {

    /**
     * Resumes playback of the registered media player, if any.
     */
    boolean resume();

    /**
     * Plays the given radio item.
     */
    boolean play(SocialRadioMetadata metadata);

    /**
     * Pauses playing.
     */
    boolean pause();

    /**
     * Stops playing.
     */
    boolean stop();

    /**
     * Gets if player is in playing state or not.
     */
    boolean isPlaying();

    /**
     * Retrieves playback url.
     */
    String getPlaybackUrl();
}
