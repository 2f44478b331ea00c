/*
 * Runs the shared radio player's page callbacks on KitKat and later through evaluateJavascript,
 * passing no result callback, so any value a script returns is dropped.
 */
package com.elvavo.elvavo.social.radio;

import android.webkit.WebView;

import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper.MediaPlayerCallback;

/**
 * Social radio player for Android SDK 19 and above.
 */

final class KitKatSocialRadioPlayer extends SocialRadioPlayer {

    KitKatSocialRadioPlayer(final WebView webView, final MediaPlayerCallback callback) {
        super(webView, callback);
    }

    @Override
    protected void runScript(final String script) {
        webView.evaluateJavascript(script, null);
    }
}
