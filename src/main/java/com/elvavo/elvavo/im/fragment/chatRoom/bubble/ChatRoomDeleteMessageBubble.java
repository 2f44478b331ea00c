/*
 * Shows a deleted message as a notification line with fixed text. The sender is shown as the
 * localized "you" for outgoing messages; there is no long-click target and clicks are ignored.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubble;

import android.view.View;
import android.widget.TextView;

import com.m800.sdk.IM800Message;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.MessageHolder;
import com.elvavo.elvavo.main.MainActivity;
import com.welvetra.wispiapp.R;

import java.util.List;

class ChatRoomDeleteMessageBubble extends ChatRoomBubble {
    /**
     * The same notification layout is listed twice, so either entry yields it.
     */
    protected static final int[] layoutIds = new int[]{R.layout.chat_room_bubble_notification, R.layout.chat_room_bubble_notification};

    private final TextView messageBody;

    ChatRoomDeleteMessageBubble(View itemView, MainActivity activity) {
        super(itemView, activity);

        this.messageBody = (TextView) this.itemView.findViewById(R.id.msg_body);
    }

    @Override
    protected void onBind(List<MessageHolder> messageHolders) {
        messageBody.setText(itemView.getResources().getString(R.string.msg_delete_control_msg));
    }

    @Override
    protected String getSenderDisplayName() {
        // Outgoing messages name the sender with the localized "you" string; incoming ones keep
        // the base display name.
        return IM800Message.MessageDirection.OUTGOING == message.getDirection()? itemView.getResources().getString(R.string.YOU)
                : super.getSenderDisplayName();
    }

    @Override
    protected int getLongClickViewId() {
        // -1 is the value of View.NO_ID, not the id of any view in the layout.
        return -1;
    }

    @Override
    public void onItemClick(View v, int pos) {
        //Do nothing
    }
}
