package com.elvavo.elvavo.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavo.elvavo.utils.ChatRoomUtil;

class ReceiveContentActivity$PermissionResultReceiver extends BroadcastReceiver
{
	final ReceiveContentActivity activity;
	
	ReceiveContentActivity$PermissionResultReceiver(ReceiveContentActivity receivecontentactivity)
    {
        super();
		activity = receivecontentactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
        boolean resultGranted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);
        // A missing request code (-1) or grant flag (false) counts as denied, so any result but a
        // granted 301 finishes the activity.
        if(!resultGranted || requestCode != 301)
        {
            activity.finish();
            return;
        }
        // Content types other than these three do nothing here and leave the activity open.
        switch(activity.contentType)
        {
        case image: 
            ChatRoomUtil.shareImageFromUri(activity, activity.sharedUri, false, new ReceiveContentActivity$HandleImageGalleryTask(activity, activity.chatRoom));
            return;

        case video: 
            ChatRoomUtil.shareVideoFromUri(activity, activity.sharedUri, false, new ReceiveContentActivity$HandleVideoGalleryTask(activity, activity.chatRoom, activity.sharedUri));
            return;

        case file: 
            ChatRoomUtil.shareFile(activity, activity.sharedUri, new ReceiveContentActivity$HandlePrepareFileTask(activity, activity.chatRoom));
            break;
        }
    }
}
