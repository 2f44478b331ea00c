package com.elvavo.elvavo.mediaplayer.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.elvavo.Log;
import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.welvetra.wispiapp.R;

import java.util.HashMap;
import java.util.Map;

class AudioPlaylistAdapter$PlaylistViewHolder extends RecyclerView.ViewHolder {
    final MetadataMediaPlayerViewHolder metadataHolder;
    AudioPlaylistAdapter$Data item;
    final CircularProgressView progressBar;


    AudioPlaylistAdapter$PlaylistViewHolder(View view, final IMediaPlayer player) {
        super(view);
        // Key 0 is the pause icon shown while playing and key 1 the play icon, as setPlaying reads
        // them.
        Map<Integer, Integer> iconResources = new HashMap<>();
        iconResources.put(0, R.drawable.bubbles_music_pause_blue);
        iconResources.put(1, R.drawable.bubbles_music_play_blue);

        MediaPlayerViewHolderControlsBuilder builder = new MediaPlayerViewHolderControlsBuilder(view);
        builder.setPlayPauseListener(view1 -> {
            // Tapping the current item toggles playback; any other item starts from its media id.
            // item is set only by bind(), so a tap relies on an earlier bind.
            if (item.mediaId.equals(player.getCurrentMediaId()))
                player.togglePlayback();
            else {
                player.skipToMediaId(item.mediaId);
            }
        });

        metadataHolder = new MetadataMediaPlayerViewHolder(
                view,
                builder.getButtons(),
                iconResources);
        progressBar = (CircularProgressView) view.findViewById(R.id.media_progress_bar);

    }

    void bind(AudioPlaylistAdapter$Data item, IMediaPlayer player) {
        Log.debug("bind");
        this.item = item;
        metadataHolder.setTitleAndSubtitle(this.item.title, this.item.subtitle);

        metadataHolder.setPlaying(player.isCurrentMedia(this.item.mediaId));
        // An item that is not downloaded shows the circular progress view with the
        // incoming-download background.
        if (this.item.downloaded) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setBackgroundResource(R.drawable.bubbles_music_progress_download_incoming);
        }
    }

    void unbind() {
        Log.debug("unbind");
    }

    /**
     * Switches the play/pause icon.
     * @param playing true to show the pause icon
     */
    void setPlaying(boolean playing) {
        metadataHolder.setPlaying(playing);
    }
}
