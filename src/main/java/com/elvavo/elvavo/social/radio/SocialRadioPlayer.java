/*
 * Bridges the app's social radio media player and a web page in a WebView: player state reaches
 * the page as calls to its OnExternalRadioPlayer functions, and the page's commands reach the
 * player. Construction attaches the callback's current player if it is of type 3, subscribes to
 * media player events on the event bus and pushes the current state to the page. Each such event
 * re-runs attachPlayer, so the attached player follows whatever player the callback holds, and
 * that player's state changes arrive through onPlaybackStateChanged. Subclasses supply only
 * runScript, and dispose ends the subscription and unregisters from the player.
 */
package com.elvavo.elvavo.social.radio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.elvavo.Log;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.mediaplayer.MediaPlayerEvent;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;
import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper.MediaPlayerCallback;
import com.elvavo.elvavo.mediaplayer.params.SocialRadioParameters;
import com.elvavo.elvavo.social.JavaScriptInterface.SocialRadioMetadata;
import com.elvavo.elvavo.utils.MainThreadHandler;
import com.elvavo.utils.ElvavoServiceExecutor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

public abstract class SocialRadioPlayer extends IMediaPlayer.Callback implements ISocialRadioPlayer {

    protected final WebView webView;
    /**
     * Null unless the callback's current player is of type 3; re-evaluated on every media player
     * event.
     */
    private IMediaPlayer mediaPlayer;
    private MediaPlayerCallback callback;
    /**
     * Holds the event bus subscription; the subscription's filter reads it, so once it is disposed
     * no further event reaches attachPlayer.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    SocialRadioPlayer(final WebView webView,
                      final MediaPlayerCallback callback) {
        this.webView = webView;
        this.callback = callback;
        // The callback must be set before this call because attachPlayer reads the player from it,
        // and attaching must come before syncPlayerState, which would otherwise see no player and
        // tell the page nothing.
        attachPlayer();
        subscribeToEvents();
        syncPlayerState();
    }

    /**
     * Maps the player to exactly one page call: playing wins over paused, and any other state
     * counts as stopped; with no attached player nothing is sent.
     */
    private void syncPlayerState() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                onPlayed();
            } else if (mediaPlayer.isPaused()) {
                onPaused();
            } else {
                onStopped();
            }
        }
    }

    /**
     * Attaching sends nothing to the page by itself; the page hears state on the next
     * onPlaybackStateChanged, or immediately only from the constructor's sync.
     */
    private void attachPlayer() {
        final IMediaPlayer newPlayer = callback.getPlayer();
        // 3 is the social radio player type, the same one used in play()
        if (newPlayer != null && 3 == newPlayer.getPlayerType()) {
            // The old player is unregistered before the field is replaced, so a previous player
            // cannot keep calling back into this object; the same player is simply unregistered
            // and registered again.
            unregisterListener();
            mediaPlayer = newPlayer;
            registerListener();
        } else {
            if (mediaPlayer != null) {
                // When a type 3 player goes away the page is told it stopped before the listener
                // is dropped, since no later state callback will arrive.
                onStopped();
                unregisterListener();
            }
            mediaPlayer = null;
        }
    }

    public void onPlayed() {
        evaluate("OnExternalRadioPlayerPlayed();");
    }

    public void onPaused() {
        evaluate("OnExternalRadioPlayerPaused();");
    }

    public void onStopped() {
        evaluate("OnExternalRadioPlayerStopped();");
    }

    public void onError() {
        evaluate("OnExternalRadioPlayerError();");
    }

    /**
     * WebView calls must run on the main thread, so a call from any other thread is posted there;
     * for example onPaused ends up as runScript("javascript:OnExternalRadioPlayerPaused();").
     */
    private void evaluate(final String script) {
        Log.debug("prepareEvaluate: " + script);
        Runnable runnable = () -> runScript("javascript:" + script);
        if (MainThreadHandler.isMainThread()) {
            runnable.run();
        } else {
            ElvavoServiceExecutor.postToMainThread(runnable);
        }
    }

    @Override
    public boolean play(final SocialRadioMetadata metadata) {
        Log.debug("Play item: " + metadata);

        // metadata must not be null, since its fields are read directly; play does not touch the
        // attached player but asks the callback to start a type 3 player, which is attached later
        // through the event bus.
        SocialRadioParameters params = new SocialRadioParameters(metadata.id, createActivityIntent(),
                metadata.audioUrl, metadata.profileUrl, metadata.title);

        callback.play(3, params);

        Log.debug("Play item: new");

        return true;
    }

    /**
     * The intent travels in the play parameters and targets MainActivity with the social
     * slide-menu option stored as the enum's ordinal, so a reader must take it as an int and map
     * it back by ordinal.
     */
    private Intent createActivityIntent() {
        Intent intent = new Intent(webView.getContext(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("com.elvavo.elvavo.open_slide_menu", MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_SOCIAL.ordinal());
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public boolean resume() {
        Log.debug("resume");
        // Toggling a paused radio resumes it; a playing one is left alone.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.togglePlayback();
        }
        return true;
    }

    @Override
    public boolean pause() {
        Log.debug("pause");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        return true;
    }

    @Override
    public boolean stop() {
        Log.debug("stop");
        // Stopping goes through the callback's collapse rather than the attached player, and
        // reports success even when no player is attached.
        callback.collapse();
        return true;
    }

    @Override
    public boolean isPlaying() {
        // False when no player is attached, whatever the page last requested.
        return  (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    @Override
    public String getPlaybackUrl() {
        final Uri uri = mediaPlayer != null ? mediaPlayer.getUrl() : null;
        // Never returns null: with no player or no URL the result is an empty string.
        return uri != null ? uri.toString() : "";
    }

    /**
     * The player reference is kept after dispose, but the listener is removed and no event will
     * re-attach it.
     */
    public void dispose() {
        Log.debug("dispose");
        if (disposables != null) {
            disposables.dispose();
        }
        unregisterListener();
    }

    private void registerListener() {
        Log.debug("register");
        if (mediaPlayer != null) {
            mediaPlayer.registerCallback(this);
        }
    }

    private void subscribeToEvents() {
        // Every MediaPlayerEvent, whatever its status, triggers attachPlayer on the main thread.
        Disposable disposable = RxEventBus.getInstance()
                .ofType(MediaPlayerEvent.class)
                .hide()
                .filter((Predicate<MediaPlayerEvent>) event -> disposables != null && !disposables.isDisposed())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    Log.debug("media player event " + event.status);
                    attachPlayer();
                });
        disposables.add(disposable);
    }

    private void unregisterListener() {
        Log.debug("unregister");
        if (mediaPlayer != null) {
            mediaPlayer.unregisterCallback(this);
        }
    }

    /**
     * The page hears the player's new state: playing (buffering included), paused or stopped.
     */
    @Override
    public void onPlaybackStateChanged() {
        Log.debug("onPlaybackStateChanged");
        syncPlayerState();
    }

    /**
     * Called on the main thread with the script already prefixed by "javascript:".
     */
    protected abstract void runScript(String script);
}
