// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (a jar from Google, never on any
// registry): video playback is a device service not rebuilt here. The fragment shows an empty view and hands out a
// player that keeps the video id, play and fullscreen state, and reports fullscreen changes to its listener.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private String developerKey;
    private YouTubePlayer.OnInitializedListener listener;
    private Player player;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            throw new IllegalArgumentException("Developer key cannot be null or empty");
        }
        this.developerKey = developerKey;
        this.listener = listener;
        if (getView() != null) {
            getView().post(this::deliverInitialization);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The library's fragment shows its video player view here; this stub returns an empty
        // FrameLayout, so nothing is drawn.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        deliverInitialization();
    }

    @Override
    public void onDestroy() {
        if (player != null && !getRetainInstance()) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private void deliverInitialization() {
        YouTubePlayer.OnInitializedListener pending = listener;
        if (pending == null || developerKey == null) {
            return;
        }
        listener = null;
        boolean restored = player != null;
        if (player == null) {
            player = new Player();
        }
        pending.onInitializationSuccess(this, player, restored);
    }

    private static final class Player implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private boolean fullscreen;
        private boolean released;
        private OnFullscreenListener fullscreenListener;

        @Override
        public void cueVideo(String videoId) {
            checkNotReleased();
            this.videoId = videoId;
            playing = false;
        }

        @Override
        public void loadVideo(String videoId) {
            checkNotReleased();
            this.videoId = videoId;
            // Unlike the library, where loading runs in the background and isPlaying turns true
            // only once playback starts, this stub marks the player as playing at once.
            playing = true;
        }

        @Override
        public void play() {
            checkNotReleased();
            playing = videoId != null;
        }

        @Override
        public void pause() {
            checkNotReleased();
            playing = false;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            checkNotReleased();
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void release() {
            released = true;
            playing = false;
        }

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }
    }
}
