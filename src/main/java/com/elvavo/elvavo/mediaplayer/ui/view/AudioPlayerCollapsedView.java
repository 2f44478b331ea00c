/*
 * Base for collapsed audio player bars. It inflates a layout chosen by the subclass into
 * mp_container inside the parent view, maps two state keys to small pause and play icons, and
 * wires the close button. The base constructor calls createView, which stores closeButton, so the
 * button exists by the time this constructor attaches its listener.
 */
package com.elvavo.elvavo.mediaplayer.ui.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.mediaplayer.ui.adapter.BaseMetadataMediaPlayerViewHolder;
import com.welvetra.wispiapp.R;

import java.util.HashMap;
import java.util.Map;

public abstract class AudioPlayerCollapsedView<T extends BaseMetadataMediaPlayerViewHolder> extends MediaPlayerView<T> {
    /**
     * This field must have no initializer, because an initializer would run after super() and
     * overwrite the value that createView stored.
     */
    private View closeButton;

    public AudioPlayerCollapsedView(Context context, View parent, IMediaPlayer player, View.OnClickListener closeButtonListener) {
        super(context, parent, player);
        closeButton.setOnClickListener(closeButtonListener);
    }

    @Override
    protected View createView(Context context) {
        ViewGroup container = (ViewGroup) view.findViewById(R.id.mp_container);
        // Clearing the container first means a repeated creation replaces the earlier player
        // content instead of stacking a second copy.
        container.removeAllViews();
        container.addView(LayoutInflater.from(context).inflate(getLayoutRes(), null));
        container.setVisibility(View.VISIBLE);

        closeButton = container.findViewById(R.id.btn_player_close);

        return container;
    }

    @Override
    protected Map<Integer, Integer> getStateIcons() {
        final Map<Integer, Integer> icons = new HashMap<>();
        // Key 0 gets the pause icon and key 1 the play icon, and the view holder decides which key
        // applies to which state.
        icons.put(0, R.drawable.small_pause);
        icons.put(1, R.drawable.small_play);
        return icons;
    }

    @LayoutRes protected int getLayoutRes() {
        return R.layout.player_voice_collapsed_view;
    }
}
