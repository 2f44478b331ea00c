/*
 * Common base for every channel list row: it keeps the row's context and callback from
 * construction, and the list item and post data from bind. Subclasses need bind before onBind,
 * since their onBind reads postData; the post data state is stored separately through
 * setPostDataState and bind leaves it alone.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItem;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelItemCallback;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment$ChannelPostDataState;

public abstract class ChannelPostViewHolder<Callback extends BaseChannelItemCallback> extends RecyclerView.ViewHolder {
    protected PostListItem listItem;
    protected PostData postData;

    private Context context;
    private ChannelChatRoomFragment$ChannelPostDataState postDataState;
    private Callback callback;

    public ChannelPostViewHolder(View itemView, Callback callback) {
        super(itemView);
        // The context is taken from the item view once, so getContext() works for the holder's
        // lifetime, even before any bind.
        this.context = itemView.getContext();
        this.callback = callback;
    }

    public abstract PostListItemType getItemType();

    public PostData getPostData() {
        return postData;
    }

    public Context getContext() {
        return context;
    }

    public void setPostDataState(ChannelChatRoomFragment$ChannelPostDataState postDataState) {
        this.postDataState = postDataState;
    }

    public PostListItem getListItem() {
        return listItem;
    }

    public ChannelChatRoomFragment$ChannelPostDataState getPostDataState() {
        return postDataState;
    }

    public Callback getCallback() {
        return callback;
    }

    public void bind(PostListItem listItem) {
        this.listItem = listItem;
        this.postData = listItem.getPostData();
    }
    public abstract void onBind(int position);

    public abstract void onPayload(int position, Object payload);

    /**
     * Empty hook; subclasses may override it to release resources when the adapter recycles the
     * row.
     */
    public void onViewRecycled() {

    }

}
