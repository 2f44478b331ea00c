/*
 * Shows a date separator row whose text is the item's timestamp formatted by DateUtil; it carries
 * no post data and ignores binds by position and payloads.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemDate;
import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItemType;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelItemCallback;
import com.elvavo.elvavo.utils.DateUtil;
import com.welvetra.wispiapp.R;

public class DateSectionViewHolder extends ChannelPostViewHolder<BaseChannelItemCallback> {
    private final TextView dateView;

    public DateSectionViewHolder(View itemView, BaseChannelItemCallback callback) {
        super(itemView, callback);
        this.dateView = (TextView) itemView.findViewById(R.id.header_date);
    }

    /**
     * Overloads rather than overrides the base bind, so it runs only when the argument's static
     * type is PostListItemDate; it sets listItem but leaves postData untouched.
     */
    public void bind(PostListItemDate listItem) {
        this.listItem = listItem;
        dateView.setText(DateUtil.formatDate(listItem.getTimestamp(), getContext()));
    }

    @Override
    public PostListItemType getItemType() {
        return PostListItemType.DATE;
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
