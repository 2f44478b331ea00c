/*
 * Keeps its own list of rooms and counts rows as that list plus one optional progress row, so the
 * progress row is always the position just after the last room. View types are chosen by position,
 * and the progress row uses its own layout. Room rows use the base class's layout and are bound by
 * ChatRoomViewHolder, which reads the base class's search state to highlight matches. setLoading
 * shows the spinner only when paging has been turned on; setShowProgress shows or hides it
 * directly.
 */
package com.elvavo.elvavo.ui.chatlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of the chat list (and of the forward-to-chat list): one per chat room, plus a progress row
 * at the end while a page or a search is loading.
 */
public class ChatListAdapter extends ChatOrChannelListAdapter<ChatRoomItem> {

    /**
     * Any position below items.size() is a room row, and any position at or past it is the
     * progress row.
     */
    private static final int TYPE_ROOM = 0;
    private static final int TYPE_PROGRESS = 1;

    /**
     * setItems and addItems copy elements into this list, so later changes to the caller's list do
     * not show until it is passed in again.
     */
    private final List<ChatRoomItem> items = new ArrayList<>();
    private boolean showProgress;
    private boolean pagingEnabled;

    public ChatListAdapter(Context context) {
        super(context);
    }

    public void setItems(List<ChatRoomItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /** Adds a further page below the rows shown. */
    public void addItems(List<ChatRoomItem> nextPage) {
        // The start is read before adding, so the inserted range begins at the old end. For
        // example, 20 rows plus a page of 10 inserts positions 20 to 29, and a shown progress row
        // moves to 30.
        int start = items.size();
        items.addAll(nextPage);
        notifyItemRangeInserted(start, nextPage.size());
    }

    public void appendItems(List<ChatRoomItem> nextPage) {
        addItems(nextPage);
    }

    public ChatRoomItem getItem(int position) {
        // Positions out of range, including the progress row's, give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public ChatRoomItem getRoomItem(int position) {
        return getItem(position);
    }

    /** With paging on, a load shows the progress row below the list. */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setLoading(boolean loading) {
        // With paging off, setLoading(true) still hides the progress row, because false is passed
        // on.
        setShowProgress(pagingEnabled && loading);
    }

    public void setShowProgress(boolean show) {
        // Only a real change redraws the list, so repeated calls with the same value do nothing.
        if (showProgress != show) {
            showProgress = show;
            notifyDataSetChanged();
        }
    }

    public void setSearchMode(boolean searchMode, String query) {
        setSearchState(searchMode, query);
    }

    @Override
    public int getItemCount() {
        return items.size() + (showProgress ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ROOM : TYPE_PROGRESS;
    }

    @Override
    public long getItemId(int position) {
        ChatRoomItem item = getItem(position);
        // Row ids come from the room id's hash, and the progress row gets 0.
        return item != null ? item.roomId.hashCode() : 0;
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the progress row goes to the base class, which inflates the room
        // layout and calls createItemViewHolder.
        if (viewType == TYPE_PROGRESS) {
            return new AbsViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_progress, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected AbsViewHolder createItemViewHolder(View itemView) {
        return new ChatRoomViewHolder(itemView);
    }

    private class ChatRoomViewHolder extends ChatOrChannelListAdapter<ChatRoomItem>.ChatChannelViewHolder {

        ChatRoomViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);
            // items.get is used directly because a room holder is only bound at room positions, so
            // the index is in range.
            ChatRoomItem item = items.get(position);
            String title = item.getTitle();

            ImageManager.getInstance().loadAvatarByType(avatarImageView, item.chatType, item.roomId, title);
            // In search mode, the title and preview are highlighted with the text set by
            // setSearchMode through setSearchState.
            roomNameTextView.setText(searchMode ? UiUtils.highlightMatches(context, searchText, title) : title);
            // A timestamp of 0 or less leaves the date empty.
            dateTextView.setText(item.timestamp > 0 ? DateUtil.formatChatListDate(new Date(item.timestamp), context) : "");
            String preview = item.preview != null ? item.preview : "";
            lastMessageTextView.setText(searchMode ? UiUtils.highlightMatches(context, searchText, preview) : preview);
            setUnreadCount(item.getUnreadCount());
            mutedBadgeImageView.setVisibility(item.muted ? View.VISIBLE : View.GONE);
        }
    }
}
