/*
 * Renders a system message about a member being promoted to admin. It puts the sender's nickname,
 * date and time into one localized string, reusing the parent's body binding and date and time
 * helpers and replacing only how the body text is built.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.text.TextUtils;
import android.view.View;

import com.elvavo.chat.ccc.ChannelSystemMessageData;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.PromoteAdminMessageCallback;
import com.welvetra.wispiapp.R;

public class PromoteAdminMessageViewHolder extends SystemTextMessageViewHolder<PromoteAdminMessageCallback> {
    public PromoteAdminMessageViewHolder(
            PromoteAdminMessageCallback callback,
            View itemView) {
        super(callback, itemView);
    }

    @Override
    protected void bindBody() {
        final ChannelSystemMessageData message = getSystemMessage();
        final String nickName;
        final String nickNameFromPayload = message.getSenderNickName();
        // A null or empty nickname is shown as three question marks rather than left blank.
        if (TextUtils.isEmpty(nickNameFromPayload)) {
            nickName = "???";
        } else {
            nickName = nickNameFromPayload;
        }
        // Date and time both come from the message's creation timestamp, formatted with the
        // parent's fixed patterns.
        final long dateMillis = message.getCreationDate();
        String date = formatDate(dateMillis);
        String time = formatTime(dateMillis);
        setBodyText(getContext().getString(R.string.channel_system_msg_promote_admin, nickName, date, time));
    }
}
