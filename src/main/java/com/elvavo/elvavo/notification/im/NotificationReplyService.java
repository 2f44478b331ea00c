/*
 * Handles an inline reply typed into a message notification. It sends the text to the chat room
 * named in the intent, dismisses that room's notification, marks the room read and sends a
 * displayed receipt, then refreshes the message notifications.
 */
package com.elvavo.elvavo.notification.im;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.NotificationType;

public class NotificationReplyService extends IntentService
{
    public NotificationReplyService()
    {
        super(NotificationReplyService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        // Without an inline-reply result nothing is sent, but message notifications are still
        // refreshed below.
        if (remoteInput != null)
        {
            CharSequence message = remoteInput.getCharSequence("KEY_INLINE_REPLY");

            String lastJid = intent.getStringExtra("com.elvavo.elvavo.reply_room");
            // A room id that matches no room yields null, and then nothing is sent or cancelled.
            ElvavoChatRoom room = ElvavoChatRoom.getRoomById(lastJid);

            if (room != null)
            {
                room.sendComposedTextMessage(String.valueOf(message), 0d, 0d, null, null);

                // The notification is cancelled by the room id's hashCode, which must equal the id
                // it was posted with.
                NotificationManager.getInstance().cancel(lastJid.hashCode());

                room.markLastMessageRead();
                ElvavoChatRoom.sendDisplayedReceipt(room.getRoomId());
            }
        }

        // Runs on every path: the MESSAGE notifications are rebuilt, which drops those now read.
        NotificationManager.getInstance().update(NotificationType.MESSAGE);
    }
}
