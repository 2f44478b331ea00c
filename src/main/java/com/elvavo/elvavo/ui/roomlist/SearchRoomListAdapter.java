/*
 * Keeps one flat list of AdapterItem entries, divider markers and rooms, which setItems rebuilds
 * and appendItems extends. An optional progress row is counted after the list but never stored in
 * it. Every position method first compares position with items.size(): a position past it is the
 * progress row, with type TYPE_PROGRESS, id -1, no room and no binding. Holders read items and
 * searchQuery back from the adapter when bound. Since setItems clears the list, appendItems must
 * follow it for both groups to show.
 */
package com.elvavo.elvavo.ui.roomlist;

import android.content.Context;
import android.view.ViewGroup;

import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.ui.roomlist.base.BaseRoomListAdapter;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import android.widget.TextView;
import com.welvetra.wispiapp.R;
import android.view.View;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import java.util.Date;

/**
 * The room list while searching: the matching rooms of the user under a "chats and channels"
 * divider, then the public channels found under a "global search" divider, and a progress row
 * while a search runs. View types: 0 room, 1 progress, 2 and 3 the dividers.
 */
public class SearchRoomListAdapter extends BaseRoomListAdapter {

    /**
     * These values are matched in createRoomViewHolder, and 2 and 3 are also written as literals
     * in DividerHolder.bind, so they must change together.
     */
    static final int TYPE_ROOM = 0;
    static final int TYPE_PROGRESS = 1;
    static final int TYPE_LOCAL_DIVIDER = 2;
    static final int TYPE_GLOBAL_DIVIDER = 3;

    /**
     * Holds only dividers and rooms, never the progress row; DividerHolder reads it directly by
     * position.
     */
    final List<AdapterItem> items = new ArrayList<>();
    /** The query highlighted in the rows. */
    String searchQuery;
    private boolean showProgress;

    public SearchRoomListAdapter(Context context) {
        super(context);
        // Stable ids come from AdapterItem.getItemId for stored entries and -1 for the progress
        // row.
        setHasStableIds(true);
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        // Rebinds every row so the highlighting follows the new query; the entries themselves are
        // unchanged.
        notifyDataSetChanged();
    }

    /** Replaces everything with the user's matching rooms. */
    public void setItems(List<? extends RoomItem> rooms) {
        items.clear();
        // With no matching rooms the local divider is also left out, so the list becomes empty;
        // showProgress keeps its value.
        if (!rooms.isEmpty()) {
            items.add(new AdapterItem(this, TYPE_LOCAL_DIVIDER));
            for (RoomItem room : rooms) {
                items.add(new AdapterItem(this, room, TYPE_ROOM));
            }
        }
        notifyDataSetChanged();
    }

    /** Adds the public channels found, under their own divider. */
    public void appendItems(List<? extends RoomItem> channels) {
        // An empty result adds nothing and skips the refresh; each non-empty call adds another
        // global divider.
        if (channels.isEmpty()) {
            return;
        }
        items.add(new AdapterItem(this, TYPE_GLOBAL_DIVIDER));
        for (RoomItem channel : channels) {
            items.add(new AdapterItem(this, channel, TYPE_ROOM));
        }
        notifyDataSetChanged();
    }

    /** The rooms listed, without dividers. */
    public List<? extends RoomItem> getItems() {
        List<RoomItem> rooms = new ArrayList<>();
        for (AdapterItem item : items) {
            // Dividers carry a null item, so only rooms are kept, in list order; e.g. [divider, A,
            // B, divider, C] gives a new list [A, B, C].
            if (item.item != null) {
                rooms.add(item.item);
            }
        }
        return rooms;
    }

    public void clear() {
        items.clear();
        // Unlike setItems, this also hides the progress row.
        showProgress = false;
        notifyDataSetChanged();
    }

    public void setShowProgress(boolean show) {
        // Refreshes only on a real change, so repeating the same value does nothing.
        if (showProgress != show) {
            showProgress = show;
            notifyDataSetChanged();
        }
    }

    @Override
    public RoomItem getRoomItem(int position) {
        // Dividers and the progress position both give null.
        return position < items.size() ? items.get(position).item : null;
    }

    @Override
    public int getItemCount() {
        // E.g. one divider and three rooms with progress on gives 5, and position 4 is the
        // progress row.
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
        // Any other type, that is TYPE_ROOM, gets a SearchRoomHolder.
        switch (viewType) {
            case TYPE_PROGRESS:
                return new ProgressHolder(parent);
            case TYPE_LOCAL_DIVIDER:
            case TYPE_GLOBAL_DIVIDER:
                return new DividerHolder(this, parent);
            default:
                return new SearchRoomHolder(this, parent);
        }
    }

    @Override
    public void bindHolder(AbsRecyclerViewAdapter.AbsViewHolder holder, int position) {
        // The progress row has nothing to bind; only positions inside items are passed to the
        // superclass.
        if (position < items.size()) {
            super.bindHolder(holder, position);
        }
    }

    static class AdapterItem {
        final SearchRoomListAdapter adapter;
        final RoomItem item;
        final int viewType;

        AdapterItem(SearchRoomListAdapter adapter, RoomItem item, int viewType) {
            this.adapter = adapter;
            this.item = item;
            this.viewType = viewType;
        }

        AdapterItem(SearchRoomListAdapter adapter, int viewType) {
            this(adapter, null, viewType);
        }

        /**
         * A room's id is the hash of its title, which must be non-null here; a divider's id is its
         * view type, 2 or 3.
         */
        final long getItemId() {
            if (this.item != null) {
                return (long) this.item.getTitle().hashCode();
            }
            return (long) this.viewType;
        }
    }

    public static class DividerHolder extends AbsRecyclerViewAdapter.AbsViewHolder {
        final SearchRoomListAdapter adapter;
        private final TextView dividerText;

        public DividerHolder(SearchRoomListAdapter searchRoomListAdapter, ViewGroup parent) {
            super(searchRoomListAdapter.inflater.inflate(R.layout.channel_list_item_divider, parent, false));
            this.adapter = searchRoomListAdapter;
            this.dividerText = (TextView) this.itemView;
        }

        @Override
        public void bind(int position) {
            // Indexes the adapter's list directly, so position must lie inside items; any entry
            // other than a divider throws.
            AdapterItem item = this.adapter.items.get(position);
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

    public static class SearchRoomHolder extends BaseRoomListAdapter.RoomViewHolder {
        final SearchRoomListAdapter adapter;

        protected SearchRoomHolder(SearchRoomListAdapter searchRoomListAdapter, ViewGroup viewGroup) {
            super(searchRoomListAdapter, viewGroup);
            this.adapter = searchRoomListAdapter;
        }

        @Override
        protected void bindChannel(ChannelRoomItem item) {
            // The name line shows item.roomId and the subject shows the title prefixed with "@",
            // both highlighted with the current query.
            this.roomName.setText(UiUtils.highlightMatches(this.adapter.context, this.adapter.searchQuery, item.roomId));
            // A pinned item loads through loadChannelAvatar; otherwise the avatar is built from
            // the image URL, room id and title.
            if (item.pinned) {
                ImageManager.getInstance().loadChannelAvatar(this.avatarImage, item);
            } else {
                ImageManager.getInstance().loadAvatarTriple(this.avatarImage, item.imageUrl, item.roomId, item.title);
            }
            String channelId = String.format("%s%s", new Object[]{"@", item.title});
            this.subject.setText(UiUtils.highlightMatches(this.adapter.context, this.adapter.searchQuery, channelId));
            // Removes any compound drawables a recycled view still carries on the subject.
            this.subject.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // A null contentType leaves the date empty; otherwise timestamp is formatted as
            // milliseconds, as java.util.Date takes them.
            if (item.contentType == null ? true : false) {
                this.date.setText(R.string.ss_empty);
            } else {
                this.date.setText(DateUtil.formatRoomDate(new Date(item.timestamp), this.adapter.context));
            }
            // The muted flag decides whether ic_channel_verified_blue appears at the end of the
            // name; 0 removes any icon.
            this.roomName.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.muted ? R.drawable.ic_channel_verified_blue : 0, 0);
            setUnreadBadge(item.getUnreadCount(), item.starred);
            // starred is passed to setUnreadBadge and also decides mutedBadge, which is shown only
            // when starred is true.
            this.mutedBadge.setVisibility(!item.starred ? View.GONE : View.VISIBLE);
        }
    }
}
