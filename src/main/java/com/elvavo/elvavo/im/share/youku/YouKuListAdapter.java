/*
 * Adapts a list of video items to list rows and reuses each row view it is handed back. Later
 * result pages are appended into the same backing list, and callers must then call
 * notifyDataSetChanged, as the search and most viewed screens do.
 */
package com.elvavo.elvavo.im.share.youku;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class YouKuListAdapter extends BaseAdapter {

	private Context context;
	private List<YouKuItem> items;

	public YouKuListAdapter(Context context, List<YouKuItem> items) {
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
		// The id is just the position and has no link to the video id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YouKuListViewItem itemView;
        // A recycled view can be cast back because this adapter only ever creates
        // YouKuListViewItem rows.
        if (convertView == null) {
            itemView = new YouKuListViewItem(context);
        } else {
            itemView = (YouKuListViewItem) convertView;
        }

        itemView.setYouKuListViewItem(items.get(position));

        return itemView;
	}

	/**
	 * Appends to the very list passed to the constructor, which the adapter shares with its
	 * caller; nothing redraws until notifyDataSetChanged.
	 */
	public void addItems(List<YouKuItem> list) {
		items.addAll(list);
	}

}
