/*
 * Label row that marks where new posts begin in the channel post list; it has no data to bind, so
 * both bind methods do nothing.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelPostAdapter;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelItemCallback;

public class NewPostSectionViewHolder extends ChannelPostViewHolder<BaseChannelItemCallback> {

    public NewPostSectionViewHolder(View itemView, BaseChannelItemCallback callback) {
        super(itemView, callback);
    }

    @Override
    public void onBind(int position) {
    }

    @Override
    public void onPayload(int position, Object payloads) {
    }

    /**
     * Item type and view type use different names for this row: NEW_POSTS_LABEL and
     * NEW_ITEM_SECTION.
     */
    @Override
    public PostListItemType getItemType() {
        return PostListItemType.NEW_POSTS_LABEL;
    }

    public ChannelPostAdapter.ViewType getViewType() {
        return ChannelPostAdapter.ViewType.NEW_ITEM_SECTION;
    }
}
