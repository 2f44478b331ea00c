/*
 * Adapts a list of MessageHolder into chat bubbles, with header and footer rows supplied by the
 * base class from a load_more_header layout. Content view types are ordinals of
 * ChatRoomBubble.MessageBubbleType. Each bind pushes the shared unread-divider settings, the
 * highlight state and a day-header flag into the bubble before binding the message. setData only
 * swaps the list, so the caller must rerun buildDayIndex and notify for date headers and rows to
 * match. A highlight is temporary: highlightMessage marks one message id, and a Handler clears it
 * after 3000 ms.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.elvavo.Log;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter;
import com.elvavo.elvavo.widget.recycleview.HeaderFooterRecyclerViewAdapter;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatRoomAdapter extends HeaderFooterRecyclerViewAdapter implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String logTag = ChatRoomAdapter.class.getSimpleName();
    private final MainActivity activity;
    private final ChatRoomBubble.MessageItemContextualCallback contextualCallback;
    private String highlightId;
    private Handler highlightHandler;

    /**
     * Key is the number of days before today; value is the list index of the first message of that
     * day.
     */
    private final SparseIntArray dayIndexMap = new SparseIntArray();

    private List<MessageHolder> messages;
    private boolean loaded;

    private int displayMode = -100;
    private long messageId = -1;
    private String senderId = null;
    private String senderName = null;
    private int contextFlags;

    @Override
    public void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBubble((AbsRecyclerViewAdapter.AbsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int viewType) {
        return createBubbleViewHolder(viewGroup, viewType);
    }

    public ChatRoomAdapter(MainActivity activity, ChatRoomBubble.MessageItemContextualCallback callback) {
        this.activity = activity;
        this.contextualCallback = callback;
        // Stable ids come from message row ids, letting RecyclerView keep item identity across
        // notifyDataSetChanged.
        setHasStableIds(true);
    }

    /*============================================================================
    | Maps the number of days back from today to the index of the first message
    | of that day.
    +============================================================================*/
    public void buildDayIndex() {
        if (messages != null) {
            dayIndexMap.clear();
            Calendar todayCal = Calendar.getInstance();
            long nowMs = todayCal.getTimeInMillis();
            // Local day number: the zone offset is added to UTC milliseconds, then integer-divided
            // by 86,400,000 ms per day. At 23:00 UTC with a +2h offset, the local time is 01:00,
            // so the result is the next day's number.
            long today = (nowMs + todayCal.getTimeZone().getOffset(nowMs)) / 86400000L;
            for (int i = 0; i < messages.size(); i++) {
                DBChatMessageView cursor = messages.get(i).messageView;

                Calendar msgCal = Calendar.getInstance();
                msgCal.setTimeInMillis(cursor.getMessage().getTimestamp());

                long msgMs = msgCal.getTimeInMillis();
                // Days back from today: a message from yesterday local time gives 1, and one from
                // today gives 0.
                int pos = (int) (today - (msgMs + msgCal.getTimeZone().getOffset(msgMs)) / 86400000L);
                // Only the lowest list index for each day is kept, so later messages of the same
                // day get no date header.
                if (dayIndexMap.get(pos, -1) == -1)
                    dayIndexMap.put(pos, i);
            }

            Log.info(logTag, "Map Days-Index: " + dayIndexMap);
        }

    }

    /*=================================================================
	| Set the display mode of the new-message divider
	+=================================================================*/
    public void setDisplayMode(int status) {
        displayMode = status;
    }

    public void setMessageInfo(long msgId, String from, String name, int contexFlags) {
        messageId = msgId;
        senderId = from;
        senderName = name;
        this.contextFlags = contexFlags;
    }

    @Override
    public int getContentItemCount() {
        // Zero when no list has been set yet.
        return messages == null ? 0 : messages.size();
    }

    public MessageHolder getMessageHolder(int position) {
        if (messages != null && position >= 0 && position < messages.size())
            return messages.get(position);
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paired with the removal in onDetachedFromRecyclerView, so the listener is dropped when
        // the adapter is detached.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public long getItemId(int position) {
        // Content positions use the message row id; other positions use the base class id.
        if (position < getContentItemCount()) {
            MessageHolder cursor = getMessageHolder(position);
            if (null != cursor) {
                return cursor.messageView.getMessage().getRowId();
            }
        }
        return super.getItemId(position);
    }

    public AbsRecyclerViewAdapter.AbsViewHolder createBubbleViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType must be a valid ordinal produced by getContentItemViewType; -1 or any
        // out-of-range value makes this array access throw.
        ChatRoomBubble.MessageBubbleType type = ChatRoomBubble.MessageBubbleType.values()[viewType];

        // The value returned here is inflated as the bubble's layout resource.
        int layoutId = ChatRoomBubble.getBubbleDrawableIndex(type);

        View rootView = LayoutInflater.from(activity).inflate(layoutId, viewGroup, false);
        return ChatRoomBubble.create(rootView, activity, contextualCallback, type);
    }

    @Override
    public AbsRecyclerViewAdapter.AbsViewHolder onCreateHeaderItemViewHolder(ViewGroup group) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.load_more_header, group, false);
        return new AbsRecyclerViewAdapter.AbsViewHolder(rootView);
    }

    @Override
    public AbsRecyclerViewAdapter.AbsViewHolder onCreateFooterItemViewHolder(ViewGroup group) {
        // The footer inflates the same layout as the header.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.load_more_header, group, false);
        return new AbsRecyclerViewAdapter.AbsViewHolder(rootView);
    }

    public void bindBubble(AbsRecyclerViewAdapter.AbsViewHolder holder, int i) {
        ChatRoomBubble bubble = (ChatRoomBubble) holder;
        // The unread settings are shared by the whole adapter and are set on every bubble at each
        // bind.
        bubble.setUnreadPosition(displayMode);
        bubble.setUnreadInfo(messageId, senderId, senderName, contextFlags);
        bubble.setSelected(isHighlighted(messages, i));
        // Shows a date header only when this index is a value in the day index, that is, the first
        // message of some day.
        bubble.setShowHeaderDate(dayIndexMap.indexOfValue(i) >= 0);
        bubble.bindMessage(messages, i);
    }

    @Override
    protected int getContentItemViewType(int position) {
        DBChatMessageView cursor = null;
        // A missing list or a position past the end gives type -1 plus an error log.
        if (messages != null && messages.size() > position) {
            cursor = messages.get(position).messageView;
        }
        int bubbleType;
        if (cursor == null) {
            bubbleType = -1;
            Log.e(logTag, "Ignored message on position: " + position);
        } else {
            bubbleType = ChatRoomBubble.resolveBubbleType(cursor.getMessage()).ordinal();
        }
        return bubbleType;
    }

    public void setData(List<MessageHolder> data) {
        Log.log("setData Bound Start!");
        // Keeps the caller's list reference without copying it and without notifying observers.
        messages = data;
    }

    public List<MessageHolder> getMessages() {
        if (messages == null) {
            return null;
        }
        // The copy is shallow: callers may change the returned list freely, but the MessageHolder
        // objects are shared.
        List<MessageHolder> copy = new ArrayList<>();
        copy.addAll(messages);

        return copy;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public void onGlobalLayout() {
        Log.log("RecyclerView bound done");
    }

    public void clearHighlight() {
        // Only acts when a highlight is set; it cancels the pending timeout and rebinds every row.
        if (highlightId != null) {
            highlightId = null;

            if (highlightHandler != null) {
                highlightHandler.removeCallbacksAndMessages(null);
            }

            notifyDataSetChanged();
        }
    }

    private boolean isHighlighted(List<MessageHolder> messages, int pos) {
        MessageHolder msg = messages.get(pos);

        String msgId = msg.messageView.getMessage().getMessageId();
        // Highlighting compares against getMessageId.
        return highlightId != null && highlightId.equals(msgId);
    }

    /**
     * A null or empty id is ignored. A new call cancels the earlier timer, so the 3000 ms counts
     * from the latest call.
     */
    public void highlightMessage(String messageId) {
        if (!TextUtils.isEmpty(messageId)) {
            highlightId = messageId;

            if (highlightHandler == null) {
                // A Handler made with the no-argument constructor binds to the calling thread's
                // Looper, so the first call must come from a thread that has one.
                highlightHandler = new Handler();
            } else {
                highlightHandler.removeCallbacksAndMessages(null);
            }

            highlightHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    highlightId = null;
                    notifyDataSetChanged();
                }
            }, 3000);
        }
    }

    public boolean scrollToMessage(String messageId) {
        int pos = -1;
        // Matches against getRemoteMessageId, not the local message id used for highlighting.
        for (MessageHolder msg : messages) {
            if (TextUtils.equals(messageId, msg.messageView.getMessage().getRemoteMessageId())) {
                pos = messages.indexOf(msg);
                break;
            }
        }
        boolean result = false;
        // Returns true and calls c with the index on a match; returns false when no message
        // matches.
        if (pos != -1) {
            result = true;
            c(pos);
        }

        return result;
    }
}
