package com.elvavo.elvavo.mediaplayer.ui.adapter;

/**
 * Snapshot of one queue item, taken when the adapter loads. owner is the adapter that holds it.
 */
class AudioPlaylistAdapter$Data {
    final AudioPlaylistAdapter owner;
    final String title;
    final String subtitle;
    final String mediaId;
    final boolean downloaded;

    public AudioPlaylistAdapter$Data(AudioPlaylistAdapter owner, String title, String subtitle, String id, boolean downloaded) {
        this.owner = owner;
        this.title = title;
        this.subtitle = subtitle;
        this.mediaId = id;
        this.downloaded = downloaded;
    }
}
