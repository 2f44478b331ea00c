/*
 * Runs the shared radio player's page callbacks on platforms before KitKat by loading each script,
 * already prefixed with "javascript:", as a URL in the WebView.
 */
package com.elvavo.elvavo.social.radio;

import android.webkit.WebView;

import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper.MediaPlayerCallback;

/**
 * Social radio player for Android SDK below KitKat.
 */

final class JellyBeanSocialRadioPlayer extends SocialRadioPlayer {

    JellyBeanSocialRadioPlayer(final WebView webView, final MediaPlayerCallback callback) {
        super(webView, callback);
    }

    @Override
    protected void runScript(final String script) {
        webView.loadUrl(script);
    }
}
