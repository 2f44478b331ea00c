package com.elvavo.elvavo.ui.roomlist;

import android.content.Context;
import android.view.ViewGroup;

import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.ui.roomlist.base.BaseRoomListAdapter;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The room list while searching: the matching rooms of the user under a "chats and channels"
 * divider, then the public channels found under a "global search" divider, and a progress row
 * while a search runs. View types: 0 room, 1 progress, 2 and 3 the dividers.
 */
public class SearchRoomListAdapter extends BaseRoomListAdapter {

    static final int TYPE_ROOM = 0;
    static final int TYPE_PROGRESS = 1;
    static final int TYPE_LOCAL_DIVIDER = 2;
    static final int TYPE_GLOBAL_DIVIDER = 3;

    final List<SearchRoomListAdapter$AdapterItem> items = new ArrayList<>();
    /** The query highlighted in the rows. */
    String searchQuery;
    private boolean showProgress;

    public SearchRoomListAdapter(Context context) {
        super(context);
        setHasStableIds(true);
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        notifyDataSetChanged();
    }

    /** Replaces everything with the user's matching rooms. */
    public void setItems(List<? extends RoomItem> rooms) {
        items.clear();
        if (!rooms.isEmpty()) {
            items.add(new SearchRoomListAdapter$AdapterItem(this, TYPE_LOCAL_DIVIDER));
            for (RoomItem room : rooms) {
                items.add(new SearchRoomListAdapter$AdapterItem(this, room, TYPE_ROOM));
            }
        }
        notifyDataSetChanged();
    }

    /** Adds the public channels found, under their own divider. */
    public void appendItems(List<? extends RoomItem> channels) {
        if (channels.isEmpty()) {
            return;
        }
        items.add(new SearchRoomListAdapter$AdapterItem(this, TYPE_GLOBAL_DIVIDER));
        for (RoomItem channel : channels) {
            items.add(new SearchRoomListAdapter$AdapterItem(this, channel, TYPE_ROOM));
        }
        notifyDataSetChanged();
    }

    /** The rooms listed, without dividers. */
    public List<? extends RoomItem> getItems() {
        List<RoomItem> rooms = new ArrayList<>();
        for (SearchRoomListAdapter$AdapterItem item : items) {
            if (item.item != null) {
                rooms.add(item.item);
            }
        }
        return rooms;
    }

    public void clear() {
        items.clear();
        showProgress = false;
        notifyDataSetChanged();
    }

    public void setShowProgress(boolean show) {
        if (showProgress != show) {
            showProgress = show;
            notifyDataSetChanged();
        }
    }

    @Override
    public RoomItem getRoomItem(int position) {
        return position < items.size() ? items.get(position).item : null;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showProgress ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? items.get(position).viewType : TYPE_PROGRESS;
    }

    @Override
    public long getItemId(int position) {
        return position < items.size() ? items.get(position).getItemId() : -1L;
    }

    @Override
    public AbsRecyclerViewAdapter.AbsViewHolder createRoomViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_PROGRESS:
                return new ProgressHolder(parent);
            case TYPE_LOCAL_DIVIDER:
            case TYPE_GLOBAL_DIVIDER:
                return new SearchRoomListAdapter$DividerHolder(this, parent);
            default:
                return new SearchRoomListAdapter$SearchRoomHolder(this, parent);
        }
    }

    @Override
    public void bindHolder(AbsRecyclerViewAdapter.AbsViewHolder holder, int position) {
        if (position < items.size()) {
            super.bindHolder(holder, position);
        }
    }
}
