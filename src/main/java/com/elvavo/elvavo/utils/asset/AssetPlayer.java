/*
 * Plays downloadable assets: voice stickers as audio through the AudioPlayer singleton, and
 * animations as an AnimationWebView added to a layer the caller passes in. Each play call hands
 * AssetUtils.loadAsset a MyAssetDownloadListener and shows a progress dialog when that call
 * returns false. transferFinished then dismisses the dialog and plays the asset according to its
 * type, while transferFailed shows an error toast. Context, layer, web view and audio listener are
 * held only weakly, and both listeners hold the player weakly too. release stops the animation and
 * drops all of this state at once.
 */
package com.elvavo.elvavo.utils.asset;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.launch.AndroidSystemInfo;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioPlayerEventListener;
import com.elvavo.elvavo.widget.AnimationWebView;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class AssetPlayer {

    private final static String TAG = AssetPlayer.class.getSimpleName();
    /**
     * Zoom percent for every animation web view, computed once by the static initializer when the
     * class loads and shared by all players.
     */
    private final static int initialScale;
    private final WeakReference<Context> contextRef;
    private WeakReference<ViewGroup> dynamicLayer;
    private WeakReference<AnimationWebView> animationView;
    private ElvavoProgressDialog progressDialog;
    /**
     * Bound to the Looper of the thread that constructs the player, so posted dialog and cleanup
     * work runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Set by the overloads that take a listener; the one-argument playVoiceSticker leaves any
     * listener from an earlier call in place.
     */
    private WeakReference<AudioPlayerEventListener> audioListener;

    public AssetPlayer(Context context) {
        contextRef = new WeakReference<Context>(context);
    }


    public synchronized void playVoiceSticker(String stickerId) {
        if (!AssetUtils.loadAsset(AssetUtils.AssetType.VoiceSticker, stickerId, new MyAssetDownloadListener(this))) {
            showProgress();
        }
    }

    public synchronized void playVoiceSticker(String stickerId, AudioPlayerEventListener listener) {
        this.audioListener = new WeakReference<AudioPlayerEventListener>(listener);

        if (!AssetUtils.loadAsset(AssetUtils.AssetType.VoiceSticker, stickerId, new MyAssetDownloadListener(this))) {
            showProgress();
        }
    }

    /**
     * Play selected audio in the sticker
     *
     * @param stickerId       sticker ID
     * @param audioStickerKey key of the audio to play
     */
    public synchronized void playVoiceSticker(String stickerId, String audioStickerKey, AudioPlayerEventListener listener) {
        this.audioListener = new WeakReference<AudioPlayerEventListener>(listener);

        // The audio key travels inside the download listener, so transferFinished plays that key
        // instead of the sticker's default one.
        if (!AssetUtils.loadAsset(AssetUtils.AssetType.VoiceSticker, stickerId, new MyAssetDownloadListener(this, audioStickerKey))) {
            showProgress();
        }
    }

    private void playSticker(VoiceSticker sticker) {
        playStickerAudio(sticker, sticker.getDefaultAudioKey());
    }

    private void playStickerAudio(VoiceSticker sticker, String audioKey) {
        // Nothing plays while CallUtils reports a call; by this point transferFinished has already
        // dismissed the progress dialog.
        if (!CallUtils.isInCall()) {
            String previewFile = (String) sticker.getAttribute("previewAudioFile");

            // The file is the sticker folder plus its previewAudioFile attribute.
            String fullFilePath = sticker.getBasePath() + previewFile;

            AudioPlayer audioPlayer = AudioPlayer.getInstance();

            // With no listener, or one that has been collected, the four-argument play is used
            // with a null listener and -1.0f.
            if (audioListener != null) {
                AudioPlayerEventListener listener = audioListener.get();

                if (listener != null)
                    audioPlayer.play(fullFilePath, audioKey, listener);
                else
                    audioPlayer.play(fullFilePath, audioKey, null, -1.0f);
            } else {
                audioPlayer.play(fullFilePath, audioKey, null, -1.0f);
            }
        }
    }

    public synchronized void playAnimation(ViewGroup layer, String animationId) {
        // Force-stops any animation still referenced before the new one loads; that older view is
        // not removed from its layer here.
        if (animationView != null) {
            AnimationWebView previousView = animationView.get();

            if (previousView != null) {
                previousView.forceStop();

                Log.debug(TAG, "forceStop previous animation");
            }
        }
        // Replaces the layer reference, so a later onPlayBackEnd clears whichever layer is current
        // when its cleanup runs.
        dynamicLayer = new WeakReference<ViewGroup>(layer);

        if (!AssetUtils.loadAsset(AssetUtils.AssetType.Animation, animationId, new MyAssetDownloadListener(this))) {
            showProgress();
        }
    }

    private void showAnimation(Animation animation) {
        if (dynamicLayer != null) {
            ViewGroup layer = dynamicLayer.get();

            if (layer != null) {
                String playableFile = animation.getPlayableFilePath();
                // file is null only when playableFile is null, and isNullOrEmpty short-circuits
                // first, so isFile is never called on null.
                File file = playableFile != null ? new File(playableFile) : null;

                if (Strings.isNullOrEmpty(playableFile)
                        || !file.isFile()
                        || !file.canRead()) {

                    Context context = contextRef.get();

                    if (context != null) {
                        Toast.makeText(context, R.string.error_generic, Toast.LENGTH_SHORT).show();

                        Log.error(TAG, "Animation missing playable file!");
                    }

                } else {
                    // A second progress dialog covers the time until the page starts playing;
                    // onPlayBackStart dismisses it.
                    showProgress();

                    String url = "file://" + playableFile;

                    Log.debug(TAG, "Animation play :" + url);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                    Context context = contextRef.get();

                    // If the context has been collected, the method returns here with the progress
                    // dialog from above still showing.
                    if (context == null) {
                        Log.error(TAG, "Context has been released.");
                        return;
                    }

                    final AnimationWebView webView = new AnimationWebView(context, new MyAnimationPlayBackListener(this));
                    // Held weakly so that playAnimation and release can force-stop it;
                    // onPlayBackEnd clears the reference.
                    animationView = new WeakReference<AnimationWebView>(webView);
                    // Uses the class-wide scale; on a 1080-wide screen this is 168, so the
                    // 640-wide content fills the width.
                    webView.setInitialScale(initialScale);

                    webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            boolean consume = false;

                            // A touch-down anywhere on the view stops the animation and consumes
                            // the event; other touch actions are not consumed.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                webView.forceStop();

                                consume = true;
                            }
                            return consume;
                        }
                    });
                    // The layer is made visible again because onPlayBackEnd sets it to GONE after
                    // the previous animation.
                    layer.requestFocus();
                    layer.setVisibility(View.VISIBLE);
                    webView.setLayoutParams(params);
                    webView.loadUrl(url);
                    layer.addView(webView);

                }
            } else {
                Log.debug(TAG, "dynamicLayer has been released.");
            }
        } else {
            Log.debug(TAG, "dynamicLayer has been released.");
        }
    }

    /**
     * Runs the dialog work inline on the main thread; from any other thread it is posted through
     * handler.
     */
    private void showProgress() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showProgressRunnable.run();
        } else {
            handler.post(showProgressRunnable);
        }
    }

    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Dismissing the current dialog first means a repeated call replaces it rather than
            // leaving an unreferenced dialog on screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Context context = contextRef.get();

            if (context == null) {
                Log.error(TAG, "Context has been released.");
            } else {
                progressDialog = ElvavoDialogFactory.createProgressDialog(context);

                if (progressDialog != null) {
                    progressDialog.setMessageResId(R.string.PLEASE_WAIT);
                    progressDialog.showDialog();
                }
            }
        }
    };

    /**
     * Called when the screen that owns the player goes away: stops a playing animation, drops the
     * progress dialog and any pending UI work, and forgets the layer and the audio listener.
     */
    public synchronized void release() {
        // Removes every pending post, including queued progress runnables and a delayed layer
        // cleanup from onPlayBackEnd.
        handler.removeCallbacksAndMessages(null);
        if (animationView != null) {
            AnimationWebView view = animationView.get();
            if (view != null) {
                view.forceStop();
            }
            animationView = null;
        }
        // Dismisses inline on the calling thread instead of posting, then drops the dialog, layer
        // and listener references.
        dismissProgressRunnable.run();
        progressDialog = null;
        dynamicLayer = null;
        audioListener = null;
    }

    public void dismissProgress() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissProgressRunnable.run();
        } else {
            handler.post(dismissProgressRunnable);
        }
    }

    private Runnable dismissProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Percent = screen width / 640 * 100, truncated; e.g. a width of 1080 gives 1.6875 * 100 =
     * 168.75, so 168, and a width of 640 gives 100.
     */
    private static int computeInitialScale() {
        AndroidSystemInfo systemInfo = new AndroidSystemInfo();

        double deviceWidth = 1.0 * systemInfo.getScreenSize()[0];
        double imageWidth = 640.0;

        return Double.valueOf(Double.valueOf(deviceWidth / imageWidth) * 100).intValue();
    }

    static {
        initialScale = computeInitialScale();
    }

    /**
     * Holds the player weakly; once the player is collected, download results are only logged.
     */
    private static class MyAssetDownloadListener implements IAssetDownloadListener<Asset> {

        private final WeakReference<AssetPlayer> playerRef;

        /**
         * Null for the overloads without an audio key, which then play the sticker's default
         * audio.
         */
        private String stickerKey;

        private MyAssetDownloadListener(AssetPlayer player) {
            playerRef = new WeakReference<AssetPlayer>(player);
        }

        private MyAssetDownloadListener(AssetPlayer player, String stickerAudioKey) {
            playerRef = new WeakReference<AssetPlayer>(player);
            this.stickerKey = stickerAudioKey;
        }

        @Override
        public void transferProgress(long totalWritten) {
            // Nothing to do
        }

        @Override
        public void transferProgress(String key, long totalWritten) {
            // Nothing to do
        }

        @Override
        public void transferFinished(Asset asset) {
            AssetPlayer player = playerRef.get();

            if (player == null) {
                Log.debug(TAG, "AssetPlayer has been released.");
            } else {
                // Assets of any other type neither dismiss the progress dialog nor play anything.
                if (asset instanceof Animation) {
                    Animation animation = (Animation) asset;

                    player.dismissProgress();
                    player.showAnimation(animation);

                } else if (asset instanceof VoiceSticker) {
                    VoiceSticker sticker = (VoiceSticker) asset;

                    player.dismissProgress();

                    if (stickerKey != null) {
                        player.playStickerAudio(sticker, stickerKey);
                    } else {
                        player.playSticker(sticker);
                    }
                }
            }
        }

        @Override
        public void transferFailed(int httpResponseCode, String errorMessage) {
            AssetPlayer player = playerRef.get();

            if (player == null) {
                Log.debug(TAG, "AssetPlayer has been released.");
            } else {
                // If the context has been collected, the error is only logged and the progress
                // dialog is left showing.
                Context context = player.contextRef.get();

                if (context == null) {
                    Log.error(TAG, "Context has been released.");
                } else {
                    Toast.makeText(context, R.string.error_generic, Toast.LENGTH_SHORT).show();

                    Log.error(TAG, "The asset cannot be loaded - " + errorMessage);

                    player.dismissProgress();
                }
            }
        }
    }

    /**
     * Holds the player weakly and dismisses its progress dialog when playback starts and ends.
     */
    private static class MyAnimationPlayBackListener implements AnimationWebView.AnimationPlayBackListener {

        private final WeakReference<AssetPlayer> playerRef;

        public MyAnimationPlayBackListener(AssetPlayer player) {
            playerRef = new WeakReference<AssetPlayer>(player);
        }

        @Override
        public void onPlayBackStart() {
            AssetPlayer player = playerRef.get();

            if (player == null) {
                Log.debug(TAG, "AssetPlayer has been released.");
            } else {
                player.dismissProgress();
            }
        }

        @Override
        public void onPlayBackEnd() {
            final AssetPlayer player = playerRef.get();

            if (player == null) {
                Log.debug(TAG, "AssetPlayer has been released.");
            } else {
                // Clears the layer and hides it. This runs inline on the main thread; from any
                // other thread it is posted 200 ms later. removeAllViews removes every child of
                // the layer, not just the web view.
                player.dismissProgress();

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (player.dynamicLayer != null) {
                            ViewGroup layer = player.dynamicLayer.get();

                            if (layer != null) {
                                layer.removeAllViews();
                                layer.setVisibility(View.GONE);
                            } else {
                                Log.debug(TAG, "dynamicLayer has been released.");
                            }
                        } else {
                            Log.debug(TAG, "dynamicLayer has been released.");
                        }
                    }
                };
                // The view reference is cleared at once, before the layer cleanup runs, so a
                // following playAnimation or release does not force-stop it again.
                player.animationView = null;

                if (Looper.myLooper() == Looper.getMainLooper()) {
                    r.run();
                } else {
                    player.handler.postDelayed(r, 200);
                }
            }
        }
    }
}
