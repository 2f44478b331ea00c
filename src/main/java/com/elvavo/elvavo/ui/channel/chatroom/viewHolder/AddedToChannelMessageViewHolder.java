/*
 * Builds the body text by filling the channel_notification_message string resource with the sender
 * nickname and the date and time formatted from the message's creation time, then sets it on the
 * body.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder;

import android.text.TextUtils;
import android.view.View;

import com.elvavo.chat.ccc.ChannelSystemMessageData;
import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback.PromoteAdminMessageCallback;
import com.welvetra.wispiapp.R;

/**
 * Shows the channel system message for a user added to the channel,
 * with the sender's nickname and the creation date and time.
 */
public class AddedToChannelMessageViewHolder extends SystemTextMessageViewHolder<PromoteAdminMessageCallback>
{
    public AddedToChannelMessageViewHolder(PromoteAdminMessageCallback callback, View itemView)
    {
        super(callback, itemView);
    }

    @Override
    protected void bindBody()
    {
        ChannelSystemMessageData info = getSystemMessage();
        String channelCreatorName = info.getSenderNickName();
        // A null or empty nickname is replaced by a fixed placeholder so the format never gets a
        // blank name.
        if(TextUtils.isEmpty(channelCreatorName))
            channelCreatorName = "???";

        // One timestamp feeds both formatters, so date and time describe the same instant.
        long dateTime = info.getCreationDate();
        String date = formatDate(dateTime);
        String time = formatTime(dateTime);

        String formattedText = getContext().getString(R.string.channel_notification_message, channelCreatorName, date, time);

        setBodyText(formattedText);
    }
}
