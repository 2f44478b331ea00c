/*
 * Base for system-message rows whose content is one line of text. bind runs the parent's binding
 * and then bindBody. Subclasses override bindBody to build their own text while sharing
 * setBodyText and the date and time formatters.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.elvavo.chat.ccc.ChannelSystemMessageData;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.BaseChannelSystemMessageCallback;
import com.elvavo.elvavo.utils.DateUtil;
import com.welvetra.wispiapp.R;

public class SystemTextMessageViewHolder<Callback extends BaseChannelSystemMessageCallback>
        extends ChannelSystemMessageViewHolder<Callback> {
    /**
     * Pattern strings handed to DateUtil.formatWithPattern for every date and time this holder or
     * its subclasses print.
     */
    private final String dateFormat = "MMM dd";
    private final String timeFormat = "hh:mmaa";

    private TextView bodyView;

    public SystemTextMessageViewHolder(Callback itemCallback, View itemView) {
        super(itemCallback, itemView);

        // A null item view leaves bodyView null; setBodyText then ignores every call.
        if (itemView != null) {
            bodyView = (TextView) itemView.findViewById(R.id.msg_body);
        }
    }

    @Override
    public void bind(int position) {
        super.bind(position);

        bindBody();
    }

    @Override
    public void bindPayload(int position, Object payload) {
        // nothing
    }

    protected void bindBody() {
        final ChannelSystemMessageData message = getSystemMessage();
        // A missing message yields an empty body instead of failing.
        final String body = message != null ? message.getBody() : "";

        setBodyText(body);
    }

    protected void setBodyText(String text) {
        if (bodyView != null) {
            bodyView.setText(text);
        }
    }

    protected String formatDate(long time) {
        return DateUtil.formatWithPattern(dateFormat, time);
    }

    protected String formatTime(long time) {
        return DateUtil.formatWithPattern(timeFormat, time);
    }
}
