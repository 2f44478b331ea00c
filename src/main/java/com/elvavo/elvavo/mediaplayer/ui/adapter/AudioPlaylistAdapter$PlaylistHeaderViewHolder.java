package com.elvavo.elvavo.mediaplayer.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Header row; it binds no data.
 */
class AudioPlaylistAdapter$PlaylistHeaderViewHolder extends RecyclerView.ViewHolder {
    public AudioPlaylistAdapter$PlaylistHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
