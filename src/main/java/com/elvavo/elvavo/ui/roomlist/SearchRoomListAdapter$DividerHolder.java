package com.elvavo.elvavo.ui.roomlist;

import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

/**
 * Binds the divider rows of the search list. The layout root must be a TextView, because itemView
 * is cast to one.
 */
public class SearchRoomListAdapter$DividerHolder extends AbsRecyclerViewAdapter.AbsViewHolder {
    final SearchRoomListAdapter adapter;
    private final TextView dividerText;

    public SearchRoomListAdapter$DividerHolder(SearchRoomListAdapter searchRoomListAdapter, ViewGroup parent) {
        super(searchRoomListAdapter.inflater.inflate(R.layout.channel_list_item_divider, parent, false));
        this.adapter = searchRoomListAdapter;
        this.dividerText = (TextView) this.itemView;
    }

    @Override
    public void bind(int position) {
        SearchRoomListAdapter$AdapterItem item = this.adapter.items.get(position);
        // Only view types 2 and 3 are dividers. Any other type throws, so new divider types need a
        // case here.
        switch (item.viewType) {
            case 2:
                dividerText.setText(R.string.chats_and_channels);
                return;
            case 3:
                dividerText.setText(R.string.global_search_channels);
                return;
            default:
                throw new IllegalArgumentException("Invalid view type " + item.viewType + " for DividerHolder");
        }
    }
}
