package com.elvavo.elvavo.mediaplayer.ui.adapter;

import android.widget.Filter;

import com.elvavo.Log;

import java.util.ArrayList;

class AudioPlaylistAdapter$SearchFilter extends Filter {
    final AudioPlaylistAdapter adapter;

    AudioPlaylistAdapter$SearchFilter(AudioPlaylistAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A null or empty query returns a copy of all items.
        if (constraint == null || constraint.length() <= 0) {
            results.values = new ArrayList<>(adapter.allItems);
            return results;
        }

        ArrayList<AudioPlaylistAdapter$Data> result = new ArrayList<>();
        for (AudioPlaylistAdapter$Data item : adapter.allItems) {
            // Case-insensitive substring match on the title only, using the default locale.
            if (item.title.toLowerCase().contains(constraint.toString().toLowerCase())) {
                result.add(item);
            }

        }
        results.values = result;
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        @SuppressWarnings("unchecked") ArrayList<AudioPlaylistAdapter$Data> values = (ArrayList<AudioPlaylistAdapter$Data>) results.values;
        // The result list itself becomes visibleItems, so later clear or addAll calls act on it.
        adapter.visibleItems = values;
        Log.debug("filtered result " + adapter.visibleItems.size());
        adapter.notifyDataSetChanged();
    }
}
