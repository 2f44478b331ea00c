/*
 * Collapsed player bar for voice playback, built on the audio collapsed view. It wires only the
 * play/pause button and keeps the title and subtitle in step with the player on each refresh and
 * metadata change.
 */
package com.elvavo.elvavo.mediaplayer.ui.view;

import android.content.Context;
import android.view.View;

import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.mediaplayer.ui.adapter.BaseMetadataMediaPlayerViewHolder;
import com.elvavo.elvavo.mediaplayer.ui.adapter.MediaPlayerViewHolderControlsBuilder;
import com.elvavo.elvavo.mediaplayer.ui.adapter.MetadataMediaPlayerViewHolder;

import java.util.Map;

public class VoicePlayerCollapsedView extends AudioPlayerCollapsedView {
	public VoicePlayerCollapsedView(Context context, View rootLayout, IMediaPlayer player,
									View.OnClickListener onClickListener) {
		super(context, rootLayout, player, onClickListener);
	}

	@Override
	protected BaseMetadataMediaPlayerViewHolder createHolder(View controlsView, Map map) {
		return createMetadataViewHolder(controlsView, map);
	}

	/**
	 * The superclass refresh runs first, then the title and subtitle are set from the player.
	 */
	@Override protected void refresh() {
		super.refresh();
		((MetadataMediaPlayerViewHolder) viewHolder).setTitleAndSubtitle(player.getTitle(), player.getSubtitle());
	}

	/**
	 * Doesn't call super; a metadata change only updates the two text fields.
	 */
	@Override
	public void onMetadataChanged() {
		((MetadataMediaPlayerViewHolder) viewHolder).setTitleAndSubtitle(player.getTitle(), player.getSubtitle());
	}

	/**
	 * Only the play/pause listener is set on the builder; no other control gets a listener here.
	 */
	protected MetadataMediaPlayerViewHolder createMetadataViewHolder(View rootView, Map<Integer, Integer> stateIcons) {
		MetadataMediaPlayerViewHolder holder = new MetadataMediaPlayerViewHolder(rootView,
				new MediaPlayerViewHolderControlsBuilder(rootView)
						.setPlayPauseListener(v -> player.togglePlayback())
						.getButtons(), stateIcons);
		return holder;
	}
}
