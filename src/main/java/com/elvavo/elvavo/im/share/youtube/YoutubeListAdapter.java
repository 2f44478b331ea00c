/*
 * Serves YoutubeListViewItem rows for a ListView. The wrapped list is the adapter's only state,
 * and positions double as ids.
 */
package com.elvavo.elvavo.im.share.youtube;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Wraps the caller's list without copying it, so addItems also grows that list.
 */
public class YoutubeListAdapter extends BaseAdapter {

    private final Context context;
    private final List<YoutubeItem> items;

    public YoutubeListAdapter(Context context, List<YoutubeItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row keeps its id only as long as items are appended after it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        YoutubeListViewItem itemView;
        // A recycled view of another type is not reused, and a fresh row is built instead. A null
        // convertView takes the same path, since instanceof is false for null.
        if (convertView instanceof YoutubeListViewItem) {
            itemView = (YoutubeListViewItem) convertView;
        } else {
            itemView = new YoutubeListViewItem(context);
        }
        itemView.setYoutubeListViewItem(items.get(position));
        return itemView;
    }

    /**
     * Appends a further page and redraws the list.
     */
    public void addItems(List<YoutubeItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }
}
