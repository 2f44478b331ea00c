/*
 * Builds and binds room list rows for a RecyclerView. onCreateViewHolder and onBindViewHolder are
 * final and hand off to createRoomViewHolder and bindHolder, which subclasses override to add row
 * types. The default holder inflates chat_list_item and reads its item through getRoomItem when it
 * is bound. Binding picks bindChat or bindChannel by the item's class; both reset the compound
 * drawables, then fill the avatar, preview and date, and finish with setUnreadBadge.
 */
package com.elvavo.elvavo.ui.roomlist.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavo.elvavo.improve.dto.ChannelRoomItem;
import com.elvavo.elvavo.improve.dto.ChatRoomItem;
import com.elvavo.elvavo.improve.dto.RoomItem;
import com.elvavo.elvavo.utils.DateUtil;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.util.Date;

/**
 * Rows of the room lists (chat rooms and channels). Subclasses hold the items (getRoomItem) and
 * may add other row types in createRoomViewHolder and bindHolder.
 */
public abstract class BaseRoomListAdapter extends AbsRecyclerViewAdapter<AbsRecyclerViewAdapter.AbsViewHolder> {

    /**
     * Shared with holders, which use it to format dates; subclasses also use it for highlighting.
     */
    public final Context context;
    /**
     * Created once from context; every holder inflates its layout through it.
     */
    public final LayoutInflater inflater;

    protected BaseRoomListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract RoomItem getRoomItem(int position);

    public AbsViewHolder createRoomViewHolder(ViewGroup parent, int viewType) {
        return new RoomViewHolder(this, parent);
    }

    public void bindHolder(AbsViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Final, so every row is created through createRoomViewHolder, where subclasses choose a
     * holder by viewType.
     */
    @Override
    public final AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRoomViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(AbsViewHolder holder, int position) {
        // The listeners are set before bindHolder on every bind, so holders from any subclass get
        // the adapter's current click and long-click listeners.
        holder.setOnItemClickListener(getOnItemClickListener());
        holder.setOnItemLongClickListener(getOnItemLongClickListener());
        bindHolder(holder, position);
    }

    /** A room row: avatar, name, last message or subject, date, unread count and muted badge. */
    public static class RoomViewHolder extends AbsViewHolder {
        protected final BaseRoomListAdapter adapter;
        protected final ElvavoImageView avatarImage;
        protected final TextView roomName;
        protected final TextView subject;
        protected final TextView date;
        protected final TextView unreadCount;
        protected final ImageView mutedBadge;

        protected RoomViewHolder(BaseRoomListAdapter adapter, ViewGroup parent) {
            super(adapter.inflater.inflate(R.layout.chat_list_item, parent, false));
            this.adapter = adapter;
            avatarImage = (ElvavoImageView) itemView.findViewById(R.id.avatar_image_view);
            roomName = (TextView) itemView.findViewById(R.id.room_name);
            subject = (TextView) itemView.findViewById(R.id.message);
            date = (TextView) itemView.findViewById(R.id.date);
            unreadCount = (TextView) itemView.findViewById(R.id.unread_count_text);
            mutedBadge = (ImageView) itemView.findViewById(R.id.muted_badge);
        }

        @Override
        public void bind(int position) {
            // The item is fetched by position at bind time. A null item, or one that is neither a
            // ChannelRoomItem nor a ChatRoomItem, leaves the row's views as they were last bound.
            RoomItem item = adapter.getRoomItem(position);
            if (item instanceof ChannelRoomItem) {
                bindChannel((ChannelRoomItem) item);
            } else if (item instanceof ChatRoomItem) {
                bindChat((ChatRoomItem) item);
            }
        }

        protected void bindChat(ChatRoomItem item) {
            roomName.setText(item.getTitle());
            // Holders are recycled, and subclass binders may set an end icon on these same views,
            // so it is cleared here.
            roomName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The avatar is chosen from chatType together with roomId and title.
            ImageManager.getInstance().loadAvatarByType(avatarImage, item.chatType, item.roomId, item.getTitle());
            // A null preview shows as empty text.
            subject.setText(item.preview != null ? item.preview : "");
            subject.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // A timestamp of 0 or less shows no date, so an item with timestamp 0 gets "".
            date.setText(item.timestamp > 0 ? DateUtil.formatRoomDate(new Date(item.timestamp), adapter.context) : "");
            // For chat rooms the muted flag both dims the unread badge and shows mutedBadge.
            setUnreadBadge(item.getUnreadCount(), item.muted);
            mutedBadge.setVisibility(item.muted ? View.VISIBLE : View.GONE);
        }

        protected void bindChannel(ChannelRoomItem item) {
            roomName.setText(item.getTitle());
            roomName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Channel avatars are loaded from the whole item rather than by chat type.
            ImageManager.getInstance().loadChannelAvatar(avatarImage, item);
            subject.setText(item.preview != null ? item.preview : "");
            subject.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            date.setText(item.timestamp > 0 ? DateUtil.formatRoomDate(new Date(item.timestamp), adapter.context) : "");
            // A channel item holds its mute state in starred; its muted field is the verified flag.
            setUnreadBadge(item.getUnreadCount(), item.starred);
            mutedBadge.setVisibility(item.starred ? View.VISIBLE : View.GONE);
        }

        /** Shows the unread count ("99+" above 99); a muted room shows it dimmed. */
        protected void setUnreadBadge(int count, boolean muted) {
            // Zero or negative counts hide the badge and return before the text and alpha are
            // touched. For example, 150 shows "99+" and 5 shows "5".
            if (count <= 0) {
                unreadCount.setVisibility(View.GONE);
                return;
            }
            unreadCount.setVisibility(View.VISIBLE);
            unreadCount.setText(count > 99 ? "99+" : String.valueOf(count));
            // Alpha is set on every visible bind, so a reused view returns to full opacity (1) for
            // an unmuted room after showing 0.5 for a muted one.
            unreadCount.setAlpha(muted ? 0.5f : 1f);
        }
    }
}
