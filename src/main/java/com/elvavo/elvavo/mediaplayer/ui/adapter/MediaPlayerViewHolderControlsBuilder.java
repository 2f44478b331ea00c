/*
 * Wires click listeners onto the standard control buttons of a player layout and collects them
 * into a map keyed by flag. Holders read that map to change icons, using 512L for play/pause,
 * 262144L for repeat and 2097152L for shuffle. Each setter returns the builder so calls can be
 * chained.
 */
package com.elvavo.elvavo.mediaplayer.ui.adapter;

import android.view.View;
import android.widget.ImageButton;

import com.google.common.base.Preconditions;
import com.welvetra.wispiapp.R;

import java.util.HashMap;
import java.util.Map;

public class MediaPlayerViewHolderControlsBuilder {
    // buttons keyed by the action flag of their control
    private final Map<Long, ImageButton> buttons = new HashMap<>();
    private final View root;

    public MediaPlayerViewHolderControlsBuilder(View root) {
        this.root = root;
    }

    public MediaPlayerViewHolderControlsBuilder setPlayPauseListener(View.OnClickListener listener) {
        bindButton(R.id.btn_play_pause, listener, 512L);
        return this;
    }

    public MediaPlayerViewHolderControlsBuilder setForwardListener(View.OnClickListener listener) {
        bindButton(R.id.btn_forward, listener, 32L);
        return this;
    }

    public MediaPlayerViewHolderControlsBuilder setRewindListener(View.OnClickListener listener) {
        bindButton(R.id.btn_rewind, listener, 16L);
        return this;
    }

    public MediaPlayerViewHolderControlsBuilder setRepeatListener(View.OnClickListener listener) {
        bindButton(R.id.btn_repeat, listener, 262144L);
        return this;
    }

    public MediaPlayerViewHolderControlsBuilder setShuffleListener(View.OnClickListener listener) {
        bindButton(R.id.btn_shuffle, listener, 2097152L);
        return this;
    }

    private void bindButton(int viewId, View.OnClickListener listener, long flag) {
        ImageButton button;
        button = (ImageButton) root.findViewById(viewId);
        // Fails at once with NullPointerException when the layout lacks the requested button id.
        Preconditions.checkNotNull(button);
        button.setOnClickListener(listener);
        // Registering the same control twice keeps one entry, holding the same button with the
        // newer listener.
        buttons.put(flag, button);
    }

    public Map<Long, ImageButton> getButtons() {
        // Returns the live map, so buttons bound after this call still reach holders that share
        // it.
        return buttons;
    }
}
