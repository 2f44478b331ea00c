/*
 * Collapsed music bar using the player_collapsed_view layout, whose title combines the player's
 * subtitle with its title. A play/pause control from the controls builder toggles playback, and
 * both metadata callbacks and refresh rebuild the title text.
 */
package com.elvavo.elvavo.mediaplayer.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.mediaplayer.ui.adapter.BaseMetadataMediaPlayerViewHolder;
import com.elvavo.elvavo.mediaplayer.ui.adapter.MediaPlayerViewHolderControlsBuilder;
import com.welvetra.wispiapp.R;

import java.util.Map;

public class MusicPlayerCollapsedView extends AudioPlayerCollapsedView<BaseMetadataMediaPlayerViewHolder> {

    public MusicPlayerCollapsedView(Context context, View parent, IMediaPlayer player, View.OnClickListener closeButtonListener) {
        super(context, parent, player, closeButtonListener);
    }

    @Override
    public void onMetadataChanged() {
        viewHolder.setTitle(getTitleText());
    }

    private String getTitleText() {
        final String extraString = player.getSubtitle();
        // With a non-empty subtitle, mp_title_pattern formats the subtitle as the first argument
        // and the title as the second. Otherwise the bare title is used.
        return !TextUtils.isEmpty(extraString) ?
            view.getContext().getResources().getString(R.string.mp_title_pattern, extraString, player.getTitle())
            : player.getTitle();
    }

    @Override
    protected void refresh() {
        super.refresh();
        // refresh runs from the base constructor, so the title is filled as soon as the view is
        // built, not only after the first metadata callback.
        viewHolder.setTitle(getTitleText());
    }

    @Override
    protected BaseMetadataMediaPlayerViewHolder createHolder(View view, Map stateIcons) {
        // The play/pause lambda reads the player field, which the base constructor assigns before
        // it calls createHolder.
        return new BaseMetadataMediaPlayerViewHolder(view, new MediaPlayerViewHolderControlsBuilder(view)
                .setPlayPauseListener(v -> player.togglePlayback())
                .getButtons(), stateIcons);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.player_collapsed_view;
    }
}
