/*
 * Shows a header row whose date text is set once, from the list item passed to the constructor;
 * later binds do not change it. Visibility is switched for the whole row through setHeaderVisible,
 * and binds by position and payloads are ignored.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItem;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelItemCallback;
import com.elvavo.elvavo.utils.DateUtil;
import com.welvetra.wispiapp.R;

public class HeaderSectionViewHolder extends ChannelPostViewHolder<BaseChannelItemCallback> {
    private final TextView dateView;
    private final View headerView;

    public HeaderSectionViewHolder(PostListItem listItem, View itemView, BaseChannelItemCallback callback) {
        super(itemView, callback);
        this.listItem = listItem;
        this.headerView = itemView;
        this.dateView = (TextView) itemView.findViewById(R.id.header_date);
        // Because the text is fixed here, a header for a different timestamp needs a new holder.
        dateView.setText(DateUtil.formatDate(listItem.getTimestamp(), getContext()));
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.HEADER;
    }

    public void setHeaderVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden header takes no space in the list.
        headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBind(int position) {
        // Nothing to bind
    }

    @Override
    public void onPayload(int position, Object payload) {
        // No payload
    }
}
