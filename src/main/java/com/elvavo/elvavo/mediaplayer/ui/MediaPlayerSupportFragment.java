/*
 * Base fragment that shows a collapsed media player view over its layout while the host activity,
 * as MediaPlayerCallback, has a player. On view creation it shows the view for the current player
 * and subscribes to MediaPlayerEvent on the main thread. Each event tells subclasses through
 * onMediaPlayerChanged, removes the current collapsed view and builds a new one unless the status
 * is -1. onDestroyView disposes the subscription and removes the view; an activity that is not a
 * callback gets neither.
 */
package com.elvavo.elvavo.mediaplayer.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.mediaplayer.MediaPlayerEvent;
import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper;
import com.elvavo.elvavo.mediaplayer.ui.view.IMediaPlayerView;
import com.elvavo.elvavo.mediaplayer.ui.view.MusicPlayerCollapsedView;
import com.elvavo.elvavo.mediaplayer.ui.view.VoicePlayerCollapsedView;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public abstract class MediaPlayerSupportFragment extends ElvavoFragmentBase implements FragmentManager.OnBackStackChangedListener {
    protected MediaPlayerHelper.MediaPlayerCallback callback;
    private IMediaPlayerView collapsedView;
    private Disposable subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // callback stays null when the activity is not a MediaPlayerCallback, which turns off
        // every collapsed-view path below.
        if (context instanceof MediaPlayerHelper.MediaPlayerCallback)
            callback = (MediaPlayerHelper.MediaPlayerCallback) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (callback != null) {
            if (callback.getPlayer() != null)
                showCollapsedView(view);
            // serialize keeps events from concurrent posters in order, and observeOn moves
            // handling to the main thread because it changes views.
            subscription = RxEventBus.getInstance().ofType(MediaPlayerEvent.class)
                    .serialize()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(v -> {
                        Log.debug("media player event " + v.status);
                        onMediaPlayerChanged(callback.getPlayer());
                        // Removing the old view first means a change of player never leaves two
                        // collapsed views stacked on the layout.
                        getRoomItems();
                        // a status of -1 leaves the collapsed view removed
                        if (-1 != v.status) {
                            showCollapsedView(view);
                        }
                    });
        }
    }

    /**
     * Shows collapsed view on activity
     */
    private void showCollapsedView(View view) {
        // Type 0 gets a music view whose click leaves the expanded state, type 1 a voice view with
        // no click handler, and type 3 or any other type leaves collapsedView unset.
        switch (callback.getPlayer().getPlayerType()) {
            case 0:
                collapsedView = new MusicPlayerCollapsedView(getActivity(), view, callback.getPlayer(), v -> callback.collapse());
                collapsedView.getView().setOnClickListener(v -> callback.setPlayerExpanded(false));
                collapsedView.show();
                break;
            case 3:
                Log.info("Radio player has no view in activity");
                break;
            case 1:
                collapsedView = new VoicePlayerCollapsedView(getActivity(), view, callback.getPlayer(), v -> callback.collapse());
                collapsedView.show();
                break;
        }
    }

    /**
     * Hides and drops the collapsed view, if one is shown
     */
    private void getRoomItems() {
        if (collapsedView != null) {
            // Clearing the click listener drops the lambda that holds callback before the view
            // itself is dropped.
            collapsedView.getView().setOnClickListener(null);
            collapsedView.hide();
            collapsedView = null;
        }
    }

    /**
     * Called on every media player event
     * @param player media player
     */
    public void onMediaPlayerChanged(IMediaPlayer player) { }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void onDestroyView() {
        Log.debug("onDestroyView()");
        super.onDestroyView();
        getFragmentManager().removeOnBackStackChangedListener(this);
        if (callback != null) {
            // subscription is assigned only when callback was non-null in onViewCreated, which is
            // why disposal sits under the same check.
            subscription.dispose();
            getRoomItems();
        }
    }
}
