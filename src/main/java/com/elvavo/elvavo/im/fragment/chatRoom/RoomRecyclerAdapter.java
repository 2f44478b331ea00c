/*
 * Feeds chat messages to a RecyclerView, with header and footer slots that both inflate
 * load_more_header. The messages list changes only through the IAdapterChangeListener calls, which
 * prepend, append, replace or edit single entries and then send the matching notify calls. Message
 * holders are ChatRoomBubble instances: selection listeners are bound on attach and removed on
 * detach, and attaching an unread incoming message reports it to the read listener. Scrolling goes
 * through a ScrollRecyclerExecutor that is created on attach to a RecyclerView and released on
 * detach, together with the view and event references.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.elvavo.im.fragment.chatRoom.bubbles.ChatRoomBubble;
import com.elvavo.elvavo.im.fragment.chatRoom.events.IMessageEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.events.IMessageSelectEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.IRoomMessageReadListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.IAdapterChangeListener;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.scroll.IScrollStrategy;
import com.elvavo.elvavo.widget.extended.InterceptViewGroup;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.elvavo.widget.recycleview.HeaderFooterRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.util.List;

public class RoomRecyclerAdapter extends HeaderFooterRecyclerViewAdapter implements IAdapterChangeListener {

    private final Context context;
    private IMessageSelectEvent selectEvent;
    private IMessageEvent messageEvent;
    private IRoomMessageReadListener readListener;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * Backs getDataCount and every data position. It is changed only by the insert, update and
     * addMessages methods, so the notify calls stay in step with it.
     */
    private final List<RoomStateMessage> messages = Lists.newArrayList();
    private ScrollRecyclerExecutor scrollExecutor;

    @Override
    public void setScrollLocked(boolean lock) {
    }

    public void setSelectEvent(IMessageSelectEvent event) {
        this.selectEvent = event;
    }

    public void setMessageEvent(IMessageEvent event) {
        this.messageEvent = event;
    }

    @Override
    public AbsRecyclerViewAdapter.AbsViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new AbsRecyclerViewAdapter.AbsViewHolder(LayoutInflater.from(context).inflate(R.layout.load_more_header, parent, false));
    }

    @Override
    protected int getDataViewType(int position) {
        // A null entry gets type -1, which isBubbleHolder treats as a non-bubble, so bind and
        // attach skip it.
        RoomStateMessage message = messages.get(position);
        if (message != null) {
            return ChatRoomBubble.getViewType(message);
        }
        Log.error("Ignored message on position: " + position);
        return -1;
    }

    @Override
    public int getDataCount() {
        return messages.size();
    }

    @Override
    public AbsRecyclerViewAdapter.AbsViewHolder createFooterViewHolder(ViewGroup parent) {
        return new AbsRecyclerViewAdapter.AbsViewHolder(LayoutInflater.from(context).inflate(R.layout.load_more_header, parent, false));
    }

    public AbsRecyclerViewAdapter.AbsViewHolder createBubble(ViewGroup parent, int viewType) {
        // messageEvent is passed as it stands at creation; a holder made before setMessageEvent
        // keeps the value that was set then.
        return ChatRoomBubble.createBubble(LayoutInflater.from(context).inflate(ChatRoomBubble.getResourceIdForType(viewType), parent, false),
                context, messageEvent, viewType);
    }

    // the overrides below forward the untyped holders to the typed handlers
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        bindMessage((AbsRecyclerViewAdapter.AbsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
        return createBubble(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((AbsRecyclerViewAdapter.AbsViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((AbsRecyclerViewAdapter.AbsViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((AbsRecyclerViewAdapter.AbsViewHolder) holder);
    }

    public RoomRecyclerAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setReadListener(IRoomMessageReadListener readListener) {
        this.readListener = readListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
        // The RecyclerView must use a LinearLayoutManager or this cast throws ClassCastException;
        // a fresh executor is made on each attach.
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.scrollExecutor = new ScrollRecyclerExecutor(this.recyclerView, layoutManager);
    }

    public void bindMessage(AbsRecyclerViewAdapter.AbsViewHolder holder, int position) {
        if (isBubbleHolder(holder)) {
            final ChatRoomBubble bubble = (ChatRoomBubble) holder;
            bubble.bind(messages.get(position));
        }
    }

    public void detachHolder(AbsRecyclerViewAdapter.AbsViewHolder holder) {
        // Clearing the listeners here pairs with bindBubbleListeners in attachHolder, so a cell
        // carries selection listeners only while it is attached.
        super.onViewDetachedFromWindow(holder);

        if (isBubbleHolder(holder)) {
            final ChatRoomBubble bubble = (ChatRoomBubble) holder;
            unbindBubbleListeners(bubble);
        }
    }

    public void recycleHolder(AbsRecyclerViewAdapter.AbsViewHolder holder) {
        Log.debug("onViewRecycled");
        super.onViewRecycled(holder);

        holder.onRecycled();
    }

    public void attachHolder(AbsRecyclerViewAdapter.AbsViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (isBubbleHolder(holder)) {
            final ChatRoomBubble bubble = (ChatRoomBubble) holder;
            bindBubbleListeners(bubble);

            final RoomStateMessage roomMessage = bubble.getMessage();
            // readListener is called without a null check, so it must be set before any unread
            // incoming message is attached. The position reported is the holder's current adapter
            // position.
            if (roomMessage != null && roomMessage.status == IM800Message.MessageStatus.INCOMING_UNREAD) {
                readListener.onMessageRead(holder.getAdapterPosition(), roomMessage.messageId, roomMessage.date);
            }
        }
    }

    /**
     * Types -1, Integer.MIN_VALUE and Integer.MAX_VALUE count as non-bubble holders; the callers
     * cast every other type to ChatRoomBubble.
     */
    private boolean isBubbleHolder(AbsRecyclerViewAdapter.AbsViewHolder holder) {
        final int viewType = holder.getItemViewType();
        return -1 != viewType
                && Integer.MIN_VALUE != viewType
                && Integer.MAX_VALUE != viewType;
    }

    @Override
    public long getItemId(int i) {
        // Data rows get an id from the hash of their messageId, so the id follows the message
        // rather than its position. Positions from getDataCount on, and null messages, fall back
        // to the base adapter.
        if (i < getDataCount()) {
            final RoomStateMessage message = getMessage(i);
            if (null != message) {
                return message.messageId.hashCode();
            }
        }

        return super.getItemId(i);
    }

    public RoomStateMessage getMessage(int position) {
        // Out-of-range positions, negative ones included, give null instead of throwing.
        if (position >= 0 && position < messages.size()) {
            return messages.get(position);
        }

        return null;
    }

    @Override
    public void onItemsRangeInserted(int itemType, List<RoomStateMessage> items) {
        Log.debug("onDataSetChanged Bound Start!");

        // Type 0 prepends, 1 appends and 2 replaces the whole list. Example: with 10 messages,
        // appending 3 sets startIndex to 10 and notifies positions 10 to 12.
        switch (itemType) {
            case 0:
                messages.addAll(0, items);
                notifyItemRangeInserted(0, items.size());
                break;
            case 1:
                final int startIndex = messages.size();
                messages.addAll(items);
                notifyItemRangeInserted(startIndex, items.size());
                break;
            case 2:
                messages.clear();
                messages.addAll(items);
                notifyDataSetChanged();
                break;
            default:
                throw new IllegalArgumentException("onDataSetChanged unknown type");
        }
    }

    @Override
    public void onItemUpdated(int itemType, RoomStateMessage item, int index) {
        Log.debug("onDataSetChanged; type:" + itemType + ", index: " + index);
        // 4 inserts, 5 replaces, 6 removes at index; other types throw. Deselection runs before
        // replace or remove so the listener sees the old message.
        switch (itemType) {
            case 4:
                messages.add(index, item);
                notifyItemInserted(index);
                break;
            case 5:
                deselectIfSelected(index);
                messages.set(index, item);
                notifyItemChanged(index);
                break;
            case 6:
                deselectIfSelected(index);
                messages.remove(index);
                notifyItemRemoved(index);
                // Later rows shift up by one, so they are marked changed from index on, with the
                // new list size as the count.
                notifyItemRangeChanged(index, messages.size());
                break;
            default:
                throw new IllegalArgumentException("onDataSetChanged unknown type");
        }
    }

    private void deselectIfSelected(int index) {
        // Indexes at or past the end are ignored. selectEvent must be set whenever a selected
        // message is replaced or removed.
        if (index >= messages.size()) return;

        final RoomStateMessage message = messages.get(index);

        if (message != null && message.isSelected()) {
            selectEvent.onMessageDeselected(message);
        }
    }

    @Override
    public void setLoadingEnabled(boolean locked) {
        Log.debug("onPageLoaded: " + locked);
          handlePageLoaded(locked);
    }

    /**
     * Once the page is loaded, the footer is turned off and the slot at getDataCount, just after
     * the last message, is reported removed. Until then the footer is only enabled and no notify
     * is sent.
     */
    private void handlePageLoaded(boolean pageLoaded) {
        setFooterEnabled(!pageLoaded);
        if (pageLoaded) {
            final int footerPosition = getDataCount();

            Log.debug("onPageLoaded, notifyItemRemoved " + footerPosition);
            notifyItemRemoved(footerPosition);
        }
    }

    @Override
    public void addMessages(List<RoomStateMessage> messages, int messagePadding, boolean isPageLoaded) {
        // The footer state is settled before the new messages go in at the top. The scroll to
        // messagePadding is issued without animation before the insert is notified. scrollExecutor
        // must exist, so this works only while the adapter is attached.
        handlePageLoaded(isPageLoaded);
        this.messages.addAll(0, messages);
        scrollExecutor.scrollToPosition(messagePadding, false);
        notifyItemRangeInserted(0, messages.size());
    }

    @Override
    public void setScrollStrategy(IScrollStrategy strategy) {
        // The strategy first gets the current first visible position, then picks a target. A
        // result of -1 means no scroll; any other target is scrolled to, smoothly if it is near
        // enough.
        strategy.onVisibleItemsChanged(layoutManager.findFirstVisibleItemPosition());
        int scrollPosition = strategy.getScrollPosition();
        if (-1 == scrollPosition) {
            Log.debug("onScrollToPosition position invalid on purpose");
            return;
        }
        scrollExecutor.scrollToPosition(scrollPosition, true);
    }

    private void bindBubbleListeners(ChatRoomBubble bubble) {
        // Throws NullPointerException when no select event is set, which is the case after detach
        // until setSelectEvent is called again.
        Preconditions.checkNotNull(selectEvent);

        final InterceptViewGroup cell = bubble.getParentLayout();
        if (cell != null) {
            // The interceptor reports whether selection mode is on. A click deselects in selection
            // mode and selects otherwise; a long click always deselects and consumes the event.
            // The message is read from the bubble when the event fires, so it is the one bound
            // last.
            cell.setViewEventInterceptor((ev) -> selectEvent.isSelectionMode());
            cell.setOnClickListener((v) -> {
                if (selectEvent.isSelectionMode()) {
                    selectEvent.onMessageDeselected(bubble.getMessage());
                } else {
                    selectEvent.onMessageSelected(bubble.getMessage());
                }
            });
            cell.setOnLongClickListener((v) -> {
                selectEvent.onMessageDeselected(bubble.getMessage());
                return true;
            });
        }
    }

    private void unbindBubbleListeners(ChatRoomBubble bubble) {
        if (bubble == null) return;

        final InterceptViewGroup cell = bubble.getParentLayout();
        if (cell != null) {
            cell.setViewEventInterceptor(null);
            cell.setOnClickListener(null);
            cell.setOnLongClickListener(null);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After this, scrolling and listener binding need a new attach and a new setSelectEvent.
        // messageEvent is cleared too, so new bubbles get null until setMessageEvent runs.
        scrollExecutor.release();
        scrollExecutor = null;

        this.recyclerView = null;
        this.layoutManager = null;
        this.messageEvent = null;
        this.selectEvent = null;
    }
}
