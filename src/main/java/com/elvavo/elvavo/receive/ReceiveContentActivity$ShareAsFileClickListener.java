package com.elvavo.elvavo.receive;

import android.content.DialogInterface;

import com.elvavo.elvavo.utils.ChatRoomUtil;

class ReceiveContentActivity$ShareAsFileClickListener
     implements android.content.DialogInterface.OnClickListener
{

    final ReceiveContentActivity activity;

    ReceiveContentActivity$ShareAsFileClickListener(ReceiveContentActivity receivecontentactivity)
    {
        super();
        activity = receivecontentactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The pressed button is ignored: any click shares the received URI as a generic file into
        // the chat room.
        ChatRoomUtil.shareFile(activity, activity.sharedUri, new ReceiveContentActivity$HandlePrepareFileTask(activity, activity.chatRoom));
    }
}
