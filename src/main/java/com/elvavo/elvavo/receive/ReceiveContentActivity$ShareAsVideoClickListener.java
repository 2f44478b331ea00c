package com.elvavo.elvavo.receive;

import android.content.DialogInterface;

import com.elvavo.elvavo.utils.ChatRoomUtil;

class ReceiveContentActivity$ShareAsVideoClickListener
     implements android.content.DialogInterface.OnClickListener
{

    final ReceiveContentActivity activity;

    ReceiveContentActivity$ShareAsVideoClickListener(ReceiveContentActivity receivecontentactivity)
    {
        super();
        activity = receivecontentactivity;
    }

    @Override
	public void onClick(DialogInterface dialoginterface, int i)
    {
        // Sends the URI down the video path; if that task's onFailure(Context) runs, it retries
        // the same URI as a plain file share.
        ChatRoomUtil.shareVideoFromUri(activity, activity.sharedUri, false, new ReceiveContentActivity$HandleVideoGalleryTask(activity, activity.chatRoom, activity.sharedUri));
    }
}
