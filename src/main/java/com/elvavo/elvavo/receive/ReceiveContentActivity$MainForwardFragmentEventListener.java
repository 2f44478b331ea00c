package com.elvavo.elvavo.receive;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.ui.channel.forward.model.ForwardRoomSelectListener;

class ReceiveContentActivity$MainForwardFragmentEventListener implements ForwardRoomSelectListener
{
    final ReceiveContentActivity activity;

    ReceiveContentActivity$MainForwardFragmentEventListener(ReceiveContentActivity receivecontentactivity)
    {
        super();
        activity = receivecontentactivity;
    }

    @Override
    public boolean canSelectRoom(ElvavoChatRoom maaiichatroom)
    {
        // Always returns true. Selection happens only for a forwardable activity and a non-null
        // room, and forwarding is set first so later tasks reopen the chat room.
        if(activity.isForwardable() && maaiichatroom != null)
        {
            activity.forwarding = true;
            ReceiveContentActivity.selectRoom(activity, maaiichatroom);
        }
        return true;
    }
}
