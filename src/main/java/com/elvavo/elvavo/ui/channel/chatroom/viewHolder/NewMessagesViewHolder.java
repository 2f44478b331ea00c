/*
 * A list row that shows the number of new messages. Binding and payload updates do nothing, so the
 * label changes only when its owner calls showNewMessageCount.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelItemCallback;
import com.welvetra.wispiapp.R;

public class NewMessagesViewHolder extends ChannelPostViewHolder<BaseChannelItemCallback> {
    private final TextView label;

    public NewMessagesViewHolder(View itemView, BaseChannelItemCallback callback) {
        super(itemView, callback);
        label = (TextView) itemView.findViewById(R.id.txt_new_messages);
    }

    @Override
    public void onBind(int position) {
        // nothing to bind
    }

    @Override
    public void onPayload(int position, Object payload) {
        // nothing
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.NEW_POSTS_LABEL;
    }

    /**
     * The count is passed as the format argument of the new_messages string resource, so the
     * resource decides the wording around the number.
     */
    public void showNewMessageCount(int count) {
        label.setText(getContext().getString(R.string.new_messages, count));
    }
}
