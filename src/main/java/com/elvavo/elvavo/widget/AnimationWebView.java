package com.elvavo.elvavo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays an animation asset (an HTML page) over the chat. Playback starts when the page has loaded
 * and ends when the page calls AnimationPlayer.onAnimationEnd() from its script, or when
 * forceStop is called. The listener hears each of start and end once, on the main thread.
 */
public class AnimationWebView extends WebView {

    public interface AnimationPlayBackListener {
        void onPlayBackStart();

        void onPlayBackEnd();
    }

    private final AnimationPlayBackListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;
    private boolean ended;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public AnimationWebView(Context context, AnimationPlayBackListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "AnimationPlayer");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                notifyStart();
            }
        });
    }

    /**
     * Stops the animation at once and reports its end (if not already reported).
     */
    public void forceStop() {
        stopLoading();
        notifyEnd();
    }

    private void notifyStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started && !ended) {
                    started = true;
                    if (listener != null) {
                        listener.onPlayBackStart();
                    }
                }
            }
        });
    }

    final void notifyEnd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ended) {
                    ended = true;
                    if (listener != null) {
                        listener.onPlayBackEnd();
                    }
                }
            }
        });
    }

    /** The script side of the page. */
    private final class Bridge {
        @JavascriptInterface
        public void onAnimationEnd() {
            notifyEnd();
        }
    }
}
