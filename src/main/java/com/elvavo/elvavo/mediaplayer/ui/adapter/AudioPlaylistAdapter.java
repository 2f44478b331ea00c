/*
 * Shows the player's queue as a filterable RecyclerView list with an optional header row. allItems
 * holds every queue entry as Data and visibleItems the subset on screen. The constructor and
 * reload fill both, SearchFilter replaces visibleItems with title matches, and showAllItems
 * restores the full list. When hasHeader is set, position 0 is the header and item positions shift
 * by one. In a PlaylistViewHolder row, the play button toggles playback for the current item and
 * skips to any other, and a Boolean payload updates the play icon.
 */
package com.elvavo.elvavo.mediaplayer.ui.adapter;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.elvavo.Log;
import java.util.HashMap;
import java.util.Map;

public class AudioPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Never reassigned, whereas SearchFilter.publishResults may replace visibleItems with a new
     * list.
     */
    final List<Data> allItems;
    private final IMediaPlayer mediaPlayer;
    private SearchFilter searchFilter;
    List<Data> visibleItems;
    /**
     * Set only in reload, so a freshly built adapter has no header until reload runs.
     */
    private boolean hasHeader;

    public AudioPlaylistAdapter(IMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        this.allItems = new ArrayList<>();
        this.visibleItems = new ArrayList<>();
        addItems(this.mediaPlayer.getQueue());
    }

    /**
     * Reloads items from the player's queue.
     */
    public void reload() {
        allItems.clear();
        visibleItems.clear();
        addItems(mediaPlayer.getQueue());
        // reload does not call notifyDataSetChanged, so the caller must notify the RecyclerView
        // afterwards.
        hasHeader = 1 == mediaPlayer.getQueueFilterType();
    }

    private void addItems(List<MediaSessionCompat.QueueItem> items) {
        for (MediaSessionCompat.QueueItem item : items) {
            // Each queue item needs a title and a subtitle, since toString() on a null one throws
            // NullPointerException; the downloaded flag is read from the player once here and is
            // refreshed only by reload.
            allItems.add(new Data(this, item.getDescription().getTitle().toString(), item.getDescription().getSubtitle().toString(), item.getDescription().getMediaId(), mediaPlayer.isDownloaded(item.getDescription())));
        }
        visibleItems.addAll(allItems);
    }

    public boolean isPlaylistEmpty() {
        return allItems.isEmpty();
    }

    @Override
    public Filter getFilter() {
        if (this.searchFilter == null) {
            this.searchFilter = new SearchFilter(this);
        }
        return this.searchFilter;
    }

    public void showAllItems() {
        visibleItems.clear();
        visibleItems.addAll(allItems);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // viewType 1 is a playlist row and 0 the header, matching getItemViewType.
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp_adapter_audio_player_item, parent, false);
            holder = new PlaylistViewHolder(view, mediaPlayer);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp_adapter_audio_player_header, parent, false);

            holder = new PlaylistHeaderViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (1 == getItemViewType(position)) {
            // With a header, position 3 reads visibleItems index 2; without one the index equals
            // the position.
            Data item = visibleItems.get(hasHeader ? position - 1 : position);
            PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
            playlistViewHolder.bind(item, mediaPlayer);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only a Boolean in the first payload is handled; super then forwards to the two-argument
        // bind, so the row is fully rebound as well.
        if (1 == getItemViewType(position) && !payloads.isEmpty() && payloads.get(0) instanceof Boolean) {
            PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
            Boolean isPlaying = (Boolean) payloads.get(0);
            playlistViewHolder.setPlaying(isPlaying);
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (1 == holder.getItemViewType()) {
            PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
            playlistViewHolder.unbind();
        }
    }

    // view type 0 is the header, 1 a playlist item
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position))
            return 0;
        return 1;
    }

    @Override
    public int getItemCount() {
        int size;
        // The header counts only while items are visible, so an empty filter result shows no
        // header; 3 visible items with a header give 4 rows.
        if (hasHeader && !visibleItems.isEmpty()) {
            size = visibleItems.size() + 1;
        } else {
            size = visibleItems.size();
        }
        return size;
    }

    private boolean isHeaderPosition(int position) {
        return hasHeader && position == 0;
    }

    static class Data {
        final AudioPlaylistAdapter owner;
        final String title;
        final String subtitle;
        final String mediaId;
        final boolean downloaded;

        public Data(AudioPlaylistAdapter owner, String title, String subtitle, String id, boolean downloaded) {
            this.owner = owner;
            this.title = title;
            this.subtitle = subtitle;
            this.mediaId = id;
            this.downloaded = downloaded;
        }
    }

    static class PlaylistHeaderViewHolder extends RecyclerView.ViewHolder {
        public PlaylistHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        final MetadataMediaPlayerViewHolder metadataHolder;
        Data item;
        final CircularProgressView progressBar;


        PlaylistViewHolder(View view, final IMediaPlayer player) {
            super(view);
            Map<Integer, Integer> iconResources = new HashMap<>();
            iconResources.put(0, R.drawable.bubbles_music_pause_blue);
            iconResources.put(1, R.drawable.bubbles_music_play_blue);

            MediaPlayerViewHolderControlsBuilder builder = new MediaPlayerViewHolderControlsBuilder(view);
            // item is the Data from the latest bind, so this one listener follows the holder
            // across rebinds.
            builder.setPlayPauseListener(clickedView -> {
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

        void bind(Data item, IMediaPlayer player) {
            Log.debug("bind");
            this.item = item;
            metadataHolder.setTitleAndSubtitle(this.item.title, this.item.subtitle);

            // isCurrentMedia sets the starting icon; later changes arrive through setPlaying via a
            // payload.
            metadataHolder.setPlaying(player.isCurrentMedia(this.item.mediaId));
            // Items not yet downloaded show the circular progress view with the incoming-download
            // background.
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

    static class SearchFilter extends Filter {
        final AudioPlaylistAdapter adapter;

        SearchFilter(AudioPlaylistAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty constraint yields a copy of allItems, so later edits to allItems do not
            // change the list on screen.
            if (constraint == null || constraint.length() <= 0) {
                results.values = new ArrayList<>(adapter.allItems);
                return results;
            }

            ArrayList<Data> result = new ArrayList<>();
            for (Data item : adapter.allItems) {
                // Case-insensitive substring match on the title only; for example "lo" matches
                // "Hello".
                if (item.title.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    result.add(item);
                }

            }
            results.values = result;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the main thread, where swapping the list and notifying the
            // RecyclerView is allowed.
            @SuppressWarnings("unchecked") ArrayList<Data> values = (ArrayList<Data>) results.values;
            adapter.visibleItems = values;
            Log.debug("filtered result " + adapter.visibleItems.size());
            adapter.notifyDataSetChanged();
        }
    }
}
