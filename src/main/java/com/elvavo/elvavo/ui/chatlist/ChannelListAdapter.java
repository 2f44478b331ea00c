/*
 * Lays out a channel list of up to two sections, with section headers and an optional trailing
 * progress row: joined channels from setJoinedItems and appendJoinedItems, and remote search
 * results from setGlobalItems. Each change to either list rebuilds two position-keyed maps, one
 * for channel rows and one for header texts, and refreshes the whole view. View type, item id,
 * count and binding all come from those maps, and a position found in neither is the progress row.
 * Channel rows are bound by an inner view holder that fills in the avatar, name, date, preview
 * line and badges.
 */
package com.elvavo.elvavo.ui.chatlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.AbsViewHolder;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelListAdapter extends ChatOrChannelListAdapter {

    private boolean loadingMore;
    /**
     * Keyed by adapter position; a position absent from both maps is the progress row.
     */
    private SparseArray<ChannelRoomItem> roomItemsByPosition = new SparseArray<>();
    private SparseArray<String> headersByPosition = new SparseArray<>();
    private List<ChannelRoomItem> joinedItems = new ArrayList<>();
    private List<ChannelRoomItem> globalItems = new ArrayList<>();

    public ChannelListAdapter(Context context) {
        super(context);
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        AbsViewHolder viewHolder;

        // Header rows have type HEADER (0) and the progress row PROGRESS (2); any other type goes
        // to the superclass.
        if (viewType == CustomItemViewType.HEADER) {
            View v = inflater.inflate(R.layout.channel_list_item_divider, parent, false);
            viewHolder = new AbsViewHolder(v);
        } else if (viewType == CustomItemViewType.PROGRESS) {
            View v = inflater.inflate(R.layout.list_item_progress, parent, false);
            viewHolder = new AbsViewHolder(v);
        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case CustomItemViewType.HEADER: {
                // The divider layout's root view must be a TextView for this cast to hold.
                TextView viewHolder = (TextView) holder.itemView;
                viewHolder.setText(getHeaderText(position));
                break;
            }
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @Override
    protected AbsViewHolder createItemViewHolder(View itemView) {
        return new ChannelRoomViewHolder(itemView);
    }

    /**
     * Both lookups use the same map and return null for header and progress positions.
     */
    public ChannelRoomItem getRoomItem(int position) {
        return roomItemsByPosition.get(position);
    }

    public ChannelRoomItem getRoomItemAt(int position) {
        return roomItemsByPosition.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Channel rows use the hash of the room id, headers the hash of their text, and the
        // progress row 0.
        long id;

        ChannelRoomItem item = roomItemsByPosition.get(position);
        if (item != null) {
            id = item.roomId.hashCode();
        } else {
            String headerText = headersByPosition.get(position);
            if (headerText != null) {
                id = headerText.hashCode();
            } else {
                id = 0;
            }
        }
        return id;
    }

    private String getHeaderText(int position) {
        return headersByPosition.get(position);
    }

    private static class CustomItemViewType {
        static final int ROOM_ITEM = 1;
        static final int HEADER = 0;
        static final int PROGRESS = 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (roomItemsByPosition.get(position) != null) {
            return CustomItemViewType.ROOM_ITEM;
        }
        return headersByPosition.get(position) != null
                ? CustomItemViewType.HEADER
                : CustomItemViewType.PROGRESS;
    }

    @Override
    public int getItemCount() {
        // room items and headers, plus the progress row while loading more
        int itemCount = roomItemsByPosition.size()
                + headersByPosition.size();

        // The extra row takes the position just after the last channel or header. That position
        // has no map entry, so getItemViewType returns PROGRESS for it.
        return loadingMore ? itemCount + 1 : itemCount;
    }

    public void setJoinedItems(List<ChannelRoomItem> items) {
        joinedItems.clear();
        joinedItems.addAll(items);

        rebuildItems();
    }

    /**
     * Adds a page after the current joined channels and rebuilds every position, so the global
     * header and rows shift down by the number of added items.
     */
    public void appendJoinedItems(List<ChannelRoomItem> items) {
        joinedItems.addAll(items);
        rebuildItems();
    }

    public void setGlobalItems(List<ChannelRoomItem> items) {
        globalItems.clear();
        globalItems.addAll(items);

        rebuildItems();
    }

    public void setLoadingMore(boolean loadingMore) {
        // Refreshes only on an actual change, because the progress row changes the count.
        if (this.loadingMore != loadingMore) {
            this.loadingMore = loadingMore;

            notifyDataSetChanged();
        }
    }

    /**
     * New maps are built rather than cleared. With 3 joined and 2 global channels: joined header
     * at 0, joined rows 1-3, global header at 4, global rows 5-6, seven rows in all. With only
     * global items the header is at 0 and rows start at 1; otherwise the joined rows start at 0
     * with no header.
     */
    private void rebuildItems() {
        roomItemsByPosition = new SparseArray<>();
        headersByPosition = new SparseArray<>();

        if (joinedItems.size() > 0 && globalItems.size() > 0) {
            headersByPosition.append(0, context.getString(R.string.joined_channels));
            addItemsAt(joinedItems, 1);

            headersByPosition.append(joinedItems.size() + 1,
                    context.getString(R.string.global_search_channels));
            addItemsAt(globalItems, joinedItems.size() + 2);
        } else if (globalItems.size() > 0) {
            headersByPosition.append(0,
                    context.getString(R.string.global_search_channels));
            addItemsAt(globalItems, 1);
        } else {
            addItemsAt(joinedItems, 0);
        }

        notifyDataSetChanged();
    }

    private void addItemsAt(List<ChannelRoomItem> items, int startPosition) {
        // Positions are written in ascending order, which suits SparseArray.append.
        int position = startPosition;
        for (ChannelRoomItem item : items) {
            roomItemsByPosition.append(position, item);
            position++;
        }
    }

    private class ChannelRoomViewHolder extends ChatOrChannelListAdapter<ChannelRoomItem>.ChatChannelViewHolder {

        ChannelRoomViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);

            ChannelRoomItem item = getRoomItemAt(position);

            // A channel with an image URL loads that image; otherwise an avatar is made from the
            // room id and title.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                ImageManager.getInstance().loadChannelAvatar(avatarImageView, item);
            } else {
                ImageManager.getInstance().loadAvatar(avatarImageView, item.roomId, item.title, item.roomId);
            }

            String name = item.title;
            if (!searchMode) {
                roomNameTextView.setText(name);
            } else {
                roomNameTextView.setText(UiUtils.highlightMatches(context, searchText, name));
            }

            // A null content type means the channel has no last message: the date shows the
            // ss_empty string and the preview line is blank.
            IM800Message.MessageContentType type = item.contentType;
            boolean isEmpty = (type == null);

            if (isEmpty) {
                dateTextView.setText(R.string.ss_empty);
            } else {
                dateTextView.setText(DateUtil.formatChatListDate(new Date(item.timestamp), context));
            }

            // In search mode the second line shows the room id with a leading '@', highlighted
            // against the search text; roomId "news" gives "@news".
            if (searchMode) {
                String searchQuery = String.format("%s%s", "@", item.roomId);
                lastMessageTextView.setText(UiUtils.highlightMatches(context, searchText, searchQuery));
                // Clearing the drawable keeps a recycled view from showing a stale thumbnail icon.
                lastMessageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (isEmpty) {
                lastMessageTextView.setText("");
                lastMessageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                int resId = ChatRoomUtil.getThumbnailIcon(type);
                String text;

                // File messages show the enum name "file" instead of a preview; other types show
                // the escaped preview after the type's thumbnail icon.
                switch (type) {
                    case file:
                        text = String.valueOf(type);
                        break;
                    default:
                        text = ElvavoStringUtils.escapeSpecialChars(item.preview);
                        break;
                }

                lastMessageTextView.setText(text);
                lastMessageTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            }

            // The badge is cleared explicitly so a recycled view does not keep it. The item builders
            // carry verified in muted and the mute status in starred.
            if (item.muted) {
                roomNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_channel_verified_blue, 0);
            } else {
                roomNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            setUnreadCount(item.getUnreadCount()); // update unread count

            mutedBadgeImageView.setVisibility(item.starred ? View.VISIBLE : View.GONE);
        }
    }
}
