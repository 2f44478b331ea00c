/*
 * Shows a system message row saying an admin was demoted, together with the message's creation
 * time.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.view.View;

import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.PromoteAdminMessageCallback;
import com.welvetra.wispiapp.R;

public class DemoteAdminMessageViewHolder extends SystemTextMessageViewHolder<PromoteAdminMessageCallback> {
    public DemoteAdminMessageViewHolder(PromoteAdminMessageCallback callback, View itemView) {
        super(callback, itemView);
    }

    @Override
    protected void bindBody() {
        // The formatted creation time fills the placeholder of the channel_system_msg_demote_admin
        // string.
        String creationTime = formatTime(getSystemMessage().getCreationDate());
        setBodyText(getContext().getString(R.string.channel_system_msg_demote_admin, creationTime));
    }
}
