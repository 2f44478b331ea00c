/*
 * Abstract player view that builds its root view and holder through subclass hooks and copies an
 * IMediaPlayer's title and playing state into the holder. As a player callback, it is registered
 * when shown and unregistered when hidden. The constructor calls createView, then createHolder
 * with getStateIcons, then refresh, so these overrides run before any subclass field initialisers.
 */
package com.elvavo.elvavo.mediaplayer.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.mediaplayer.ui.adapter.BaseMetadataMediaPlayerViewHolder;

import java.util.Map;

public abstract class MediaPlayerView<T extends BaseMetadataMediaPlayerViewHolder> extends IMediaPlayer.Callback implements IMediaPlayerView {

    private final View rootView;
    protected final T viewHolder;
    protected final Context context;
    protected final View view;
    protected final IMediaPlayer player;

    public MediaPlayerView(Context c, View parentView, IMediaPlayer mp) {
        context = c;
        player = mp;
        view = parentView;
        // createHolder needs the root view returned here, so createView must run first.
        rootView = createView(context);
        viewHolder = createHolder(rootView, getStateIcons());

        // Only the play state is synced here, and the title is set on a metadata callback unless a
        // subclass refresh also sets it.
        refresh();
    }

    @Override
    public void show() {
        player.registerCallback(this);
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // Once the view is unregistered, no metadata or state changes reach it until show is
        // called again.
        player.unregisterCallback(this);
        rootView.setVisibility(View.GONE);
    }

    @Override
    @NonNull public View getView() {
        return rootView;
    }

    @Override
    public void onMetadataChanged() {
        viewHolder.setTitle(player.getTitle());
    }

    @Override
    public void onPlaybackStateChanged() {
        viewHolder.setPlaying(player.isPlaying());
    }

    protected void refresh() {
        viewHolder.setPlaying(player.isPlaying());
    }

    protected abstract T createHolder(@NonNull View view, @NonNull Map<Integer, Integer> stateIcons);
    protected abstract Map<Integer, Integer> getStateIcons();
    protected abstract View createView(Context context);
}
