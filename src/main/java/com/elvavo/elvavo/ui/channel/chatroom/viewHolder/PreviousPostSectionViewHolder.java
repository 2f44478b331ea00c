/*
 * Section row for previous posts in the channel post list. Binding does nothing, and unlike the
 * other section rows it maps to no list item type.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;

import com.elvavo.elvavo.ui.channel.chatroom.ChannelPostAdapter;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelItemCallback;

public class PreviousPostSectionViewHolder extends ChannelPostViewHolder<BaseChannelItemCallback> {

    public PreviousPostSectionViewHolder(View itemView, BaseChannelItemCallback callback) {
        super(itemView, callback);
    }

    @Override
    public void onBind(int position) {
    }

    @Override
    public void onPayload(int position, Object payloads) {
    }

    @Override
    public PostListItemType getItemType() {
        // No row of the post list has this section.
        return null;
    }

    /**
     * Because getItemType gives null, only this view type identifies the holder.
     */
    public ChannelPostAdapter.ViewType getViewType() {
        return ChannelPostAdapter.ViewType.PREVIOUS_ITEM_SECTION;
    }
}
