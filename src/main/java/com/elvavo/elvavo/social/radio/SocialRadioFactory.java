package com.elvavo.elvavo.social.radio;

import android.os.Build;
import android.webkit.WebView;

import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper.MediaPlayerCallback;

/**
 * A factory for creating SocialRadioPlayer instances based on Android SDK version.
 */
public class SocialRadioFactory {

    /**
     * Creates SocialRadioPlayer instance based on Android SDK version.
     * @return instance of SocialRadioPlayer
     */
    public static SocialRadioPlayer create(final WebView webView, final MediaPlayerCallback callback) {
        // evaluateJavascript needs API 19 (KitKat). Older devices get the player that runs scripts
        // through loadUrl with a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new KitKatSocialRadioPlayer(webView, callback);
        }
        return new JellyBeanSocialRadioPlayer(webView, callback);
    }

}
