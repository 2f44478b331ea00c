package com.elvavo.elvavo.ui.chatlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

/**
 * Shared part of the chat and channel lists: the room row (avatar, name, date, last message,
 * unread count, muted badge) and the search state used to highlight matches. Subclasses hold the
 * items and say which holder a room row gets.
 */
public abstract class ChatOrChannelListAdapter<T extends RoomItem> extends AbsRecyclerViewAdapter<AbsRecyclerViewAdapter.AbsViewHolder> {

    protected final Context context;
    protected boolean searchMode;
    protected String searchText;

    protected ChatOrChannelListAdapter(Context context) {
        this.context = context;
    }

    /** Room rows; subclasses inflate their other row types themselves. */
    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.chat_list_item, parent, false);
        return createItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position) {
        if (holder instanceof ChatOrChannelListAdapter.ChatChannelViewHolder) {
            ((ChatChannelViewHolder) holder).bindItem(position);
        }
    }

    protected abstract AbsViewHolder createItemViewHolder(View itemView);

    /**
     * Search on or off and the text to highlight; rows are bound again.
     */
    public void setSearchState(boolean searchMode, String searchText) {
        this.searchMode = searchMode;
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * A room row. bindItem wires the adapter's click listeners; subclasses fill the views.
     */
    public class ChatChannelViewHolder extends AbsViewHolder {
        protected final ElvavoImageView avatarImageView;
        protected final TextView roomNameTextView;
        protected final TextView dateTextView;
        protected final TextView lastMessageTextView;
        protected final TextView unreadCountTextView;
        protected final ImageView mutedBadgeImageView;

        public ChatChannelViewHolder(View itemView) {
            super(itemView);
            avatarImageView = (ElvavoImageView) itemView.findViewById(R.id.avatar_image_view);
            roomNameTextView = (TextView) itemView.findViewById(R.id.room_name);
            dateTextView = (TextView) itemView.findViewById(R.id.date);
            lastMessageTextView = (TextView) itemView.findViewById(R.id.message);
            unreadCountTextView = (TextView) itemView.findViewById(R.id.unread_count_text);
            mutedBadgeImageView = (ImageView) itemView.findViewById(R.id.muted_badge);
        }

        public void bindItem(int position) {
            setOnItemClickListener(getOnItemClickListener());
            setOnItemLongClickListener(getOnItemLongClickListener());
        }

        /** Shows the count, "99+" above 99; hidden at 0. */
        protected void setUnreadCount(int unreadCount) {
            if (unreadCount > 0) {
                unreadCountTextView.setVisibility(View.VISIBLE);
                unreadCountTextView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
            } else {
                unreadCountTextView.setVisibility(View.GONE);
            }
        }
    }
}
