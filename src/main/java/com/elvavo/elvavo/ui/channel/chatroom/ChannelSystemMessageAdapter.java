/*
 * Feeds a RecyclerView of channel system messages. Each time the loader reports a load, it passes
 * the full ordered id list and the ids that changed, and the adapter brings its own id list in
 * line with removal, insert, move and change notifications instead of redrawing every row. Row
 * data is not stored here: it is looked up from the loader by id each time a view type is chosen
 * or a row is bound, so getMessageData gives null while no loader is set. The content type of each
 * message picks one of four holder classes, all built inside one shared container layout and given
 * the same contextual callback.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ccc.ChannelSystemMessageData;
import com.elvavo.chat.ccc.ChannelSystemMessageLoader;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.AddedToChannelMessageViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.BaseChannelSystemMessageViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.DemoteAdminMessageViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.PromoteAdminMessageViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.SystemTextMessageViewHolder;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.DemoteAdminMessageCallback;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.PromoteAdminMessageCallback;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps its own ordered list of message ids and fetches each message's data from the loader by id.
 * The list changes only in onMessagesLoaded.
 */
public class ChannelSystemMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChannelSystemMessageLoader.Callback {
    private static final String TAG = "ChannelSystemMessageAdapter";
    private Context context;
    /**
     * Positions in the RecyclerView are indexes into this list, so every edit to it must be
     * matched by the notify call for that same position.
     */
    private List<String> messageIds;
    /**
     * Null until setLoader is called; getMessageData returns null for every position until then.
     */
    private ChannelSystemMessageLoader loader;
    /**
     * Handed to every holder created, for the promote and demote admin actions.
     */
    private ContextualCallback contextualCallback;
    /**
     * Optional; told after each load whether any ids are now held.
     */
    private OnNewSystemMessageArrivedListener newMessageListener;

    public ChannelSystemMessageAdapter(Context context, ContextualCallback contextualCallback) {
        this.context = context;
        this.messageIds = new ArrayList<>();
        this.contextualCallback = contextualCallback;
    }

    /**
     * Registers this adapter with the loader so that loader updates arrive in onMessagesLoaded.
     */
    public void setLoader(ChannelSystemMessageLoader loader) {
        this.loader = loader;
        loader.addCallback(this);
    }

    public void setNewMessageListener(OnNewSystemMessageArrivedListener listener) {
        this.newMessageListener = listener;
    }

    /**
     * viewType is a ViewType ordinal produced by getItemViewType, and any value it does not match
     * falls to the plain system text holder. All four branches use the same body layout and differ
     * only in the holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (viewType == ViewType.ADDED_TO_CHANNEL_MESSAGE_ITEM.ordinal()) {
            View view = inflateContainerView(inflater, parent, R.layout.channel_system_message_item);
            holder = new AddedToChannelMessageViewHolder(contextualCallback, view);
        } else if (viewType == ViewType.PROMOTE_ADMIN_MESSAGE_ITEM.ordinal()) {
            View view = inflateContainerView(inflater, parent, R.layout.channel_system_message_item);
            holder = new PromoteAdminMessageViewHolder(contextualCallback, view);
        } else if (viewType == ViewType.DEMOTE_ADMIN_MESSAGE_ITEM.ordinal()) {
            View view = inflateContainerView(inflater, parent, R.layout.channel_system_message_item);
            holder = new DemoteAdminMessageViewHolder(contextualCallback, view);
        } else {
            View view = inflateContainerView(inflater, parent, R.layout.channel_system_message_item);
            holder = new SystemTextMessageViewHolder(contextualCallback, view);
        }

        ((BaseChannelSystemMessageViewHolder) holder).setParentView(parent);

        return holder;
    }

    /**
     * Inflates the container without attaching it, because the RecyclerView attaches rows itself,
     * then inflates the body layout with attach true into the container's msg_body_container_2
     * group. The view returned is the container with the body already inside it.
     */
    protected View inflateContainerView(LayoutInflater inflater, ViewGroup parent, int msgBodyResId) {
        View container = inflater.inflate(R.layout.channel_system_message_container_item, parent, false);
        inflater.inflate(msgBodyResId, (ViewGroup) container.findViewById(R.id.msg_body_container_2), true);
        return container;
    }

    /**
     * Data is set on the holder only when the loader returns some; bind(position) runs whether or
     * not data was found.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseChannelSystemMessageViewHolder) {
            BaseChannelSystemMessageViewHolder systemMessageViewHolder = (BaseChannelSystemMessageViewHolder) holder;
            final ChannelSystemMessageData itemData = getMessageData(position);
            if (itemData != null) {
                systemMessageViewHolder.setSystemMessage(itemData);
            }
            systemMessageViewHolder.bind(position);
        }
    }

    /**
     * An empty payload list means a full bind. The notifyItemChanged calls in onMessagesLoaded
     * pass no payload, so they take that path. Otherwise only the first payload goes to
     * bindPayload.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof BaseChannelSystemMessageViewHolder) {
            if (payloads.size() == 0) {
                // Binds the Adapter to the ViewHolder
                onBindViewHolder(holder, position);
            } else {
                ((BaseChannelSystemMessageViewHolder) holder).bindPayload(position, payloads.get(0));
            }
        } else {
            // Holders of other types get the full bind, which does nothing for them because it
            // checks for the base holder type too.
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return messageIds.size();
    }

    /**
     * Maps the position to an id, then asks the loader. Returns null for an out-of-range position,
     * a null or empty id, or no loader.
     */
    public ChannelSystemMessageData getMessageData(int position) {
        String messageId = getMessageId(position);
        if (loader != null && !TextUtils.isEmpty(messageId)) {
            return loader.getMessageData(messageId);
        }
        return null;
    }

    /**
     * Same as List.indexOf, except it returns -1 at once for a null list or a null or empty id.
     */
    private int indexOfId(List<String> ids, String messageId) {
        if (ids != null && !TextUtils.isEmpty(messageId)) {
            int pos = ids.indexOf(messageId);
            if (pos != -1) return pos;
        }
        return -1;
    }

    /**
     * Bounds-checked, so out-of-range positions give null instead of throwing.
     */
    private String getMessageId(int position) {
        return (position >= 0 && position < messageIds.size()) ? messageIds.get(position) : null;
    }

    /**
     * The three channel role content types get their own views. Any other type, or a row whose
     * data or content type is missing, gets SYSTEM_MESSAGE_ITEM. Returning the ordinal keeps this
     * method and onCreateViewHolder in step, since both compare ordinals.
     */
    @Override
    public int getItemViewType(int position) {
        ViewType type = ViewType.SYSTEM_MESSAGE_ITEM;
        final ChannelSystemMessageData itemData = getMessageData(position);
        final IM800Message.MessageContentType contentType = (itemData != null ? itemData.getContentType() : null);
        if (contentType != null) {
            switch (contentType) {
                case channel_roles_subscriber: {
                    type = ViewType.ADDED_TO_CHANNEL_MESSAGE_ITEM;
                    break;
                }
                case channel_roles_promote_admin: {
                    type = ViewType.PROMOTE_ADMIN_MESSAGE_ITEM;
                    break;
                }
                case channel_roles_demote_admin: {
                    type = ViewType.DEMOTE_ADMIN_MESSAGE_ITEM;
                    break;
                }
                default: {
                    type = ViewType.SYSTEM_MESSAGE_ITEM;
                    break;
                }
            }
        }
        return type.ordinal();
    }

    /**
     * messageIds is the full ordered list from the loader. An id in updatedMessageIds that is
     * missing from that list is treated as deleted; one that is present is inserted, moved or
     * rebound.
     */
    @Override
    public void onMessagesLoaded(String[] messageIds, String[] updatedMessageIds) {
        Log.debug(TAG, "onDataUpdated :" + Arrays.toString(updatedMessageIds));

        // A list that shrank is copied whole and followed by a full refresh; the per-id work below
        // runs only when the list kept its size or grew. Example: holding 5 ids and receiving 3
        // resets the list to those 3.
        if (this.messageIds.size() > messageIds.length) {
            this.messageIds.clear();
            this.messageIds.addAll(Arrays.asList(messageIds));
            this.notifyDataSetChanged();
        } else {
            List<String> newMessageIds = Arrays.asList(messageIds);

            if (updatedMessageIds.length > 0) {
                // Updated ids that are still to be handled
                List<String> updatedIds = new ArrayList<>();
                updatedIds.addAll(Arrays.asList(updatedMessageIds));

                // Remove deleted messages
                for (String updatedId : updatedMessageIds) {
                    // Stops early once every updated id has been used up.
                    if (updatedIds.isEmpty()) break;

                    // An updated id absent from the new list is removed only if it is held now. It
                    // is then dropped from updatedIds so the update loop skips it.
                    if (!newMessageIds.contains(updatedId)) {
                        int oldIndex = this.messageIds.indexOf(updatedId);
                        if (oldIndex != -1) {
                            updatedIds.remove(updatedId);

                            // Same value as oldIndex, read before the removal so the notification
                            // reports where the row used to be.
                            int oldIndexOfId = indexOfId(this.messageIds, updatedId);
                            this.messageIds.remove(oldIndex);

                            this.notifyItemRemoved(oldIndexOfId);

                            Log.debug(TAG, "notifyItemRemoved oldIndex:" + oldIndex + " id:" + updatedId);
                        }
                    }
                }

                // Update messages
                for (int newIndex = 0; newIndex < newMessageIds.size(); newIndex++) {
                    // Walks the new list in order, so earlier targets are already in place when
                    // later ids are inserted or moved. Stops once no updated ids remain.
                    if (updatedIds.isEmpty()) break;

                    String messageId = newMessageIds.get(newIndex);

                    // Don't update items that are not in the updated set
                    if (!updatedIds.contains(messageId)) continue;

                    // Where the id sits in the held list decides between insert, move or rebind.
                    int oldIndex = this.messageIds.indexOf(messageId);

                    if (oldIndex == -1) {
                        // Insert new message item
                        if (newIndex >= this.messageIds.size()) {
                            // Appends when the target is past the end, since add(index) throws for
                            // an index greater than size. Example: holding 3 ids with newIndex 5,
                            // the id is added at position 3.
                            this.messageIds.add(messageId);
                        } else {
                            this.messageIds.add(newIndex, messageId);
                        }

                        // The id was not held before, so this is the position it was just added at.
                        this.notifyItemInserted(indexOfId(this.messageIds, messageId));

                        Log.debug(TAG, "notifyItemInserted newIndex:" + newIndex + " id:" + messageId);
                    } else if (oldIndex != newIndex) {
                        // Move the item
                        int oldIndexOfId = indexOfId(this.messageIds, messageId);
                        // Removes and then reinserts at newIndex; the removal shifts later indexes
                        // down by one, so the bounds check is done again. Example: [a,b,c] with c
                        // moving to 0 becomes [a,b] and then [c,a,b], and notifyItemMoved(2,0)
                        // follows.
                        this.messageIds.remove(oldIndex);

                        if (newIndex >= this.messageIds.size()) {
                            this.messageIds.add(messageId);
                        } else {
                            this.messageIds.add(newIndex, messageId);
                        }
                        int newIndexOfId = indexOfId(this.messageIds, messageId);

                        // A move alone keeps the row's old binding, so notifyItemChanged follows
                        // to rebind its content.
                        this.notifyItemMoved(oldIndexOfId, newIndexOfId);
                        // Updates messages
                        this.notifyItemChanged(newIndexOfId);

                        Log.debug(TAG, "notifyItemMoved newIndex:" + newIndex + " id:" + messageId);
                    } else {
                        // Updates messages
                        this.notifyItemChanged(indexOfId(this.messageIds, messageId));

                        Log.debug(TAG, "notifyItemChanged oldIndex:" + oldIndex + " id:" + messageId);
                    }

                    // Marks the id as handled. An updated id that is neither held nor in the new
                    // list is never removed, so the loop then runs to the end of the list.
                    updatedIds.remove(messageId);
                }
            }
        }

        // Runs after every load, including the full-reset path.
        if (newMessageListener != null) {
            newMessageListener.onMessageArrived(this.messageIds.size() > 0);
        }
    }

    /**
     * The ordinals of these constants are the int view types that getItemViewType and
     * onCreateViewHolder share.
     */
    public enum ViewType {
        SYSTEM_MESSAGE_ITEM,
        ADDED_TO_CHANNEL_MESSAGE_ITEM,
        PROMOTE_ADMIN_MESSAGE_ITEM,
        DEMOTE_ADMIN_MESSAGE_ITEM
    }

    public interface OnNewSystemMessageArrivedListener {
        void onMessageArrived(boolean hasMessages);
    }

    /**
     * One type that carries both the promote and demote callbacks, so every holder can take the
     * same object.
     */
    public interface ContextualCallback extends PromoteAdminMessageCallback, DemoteAdminMessageCallback {
    }
}
