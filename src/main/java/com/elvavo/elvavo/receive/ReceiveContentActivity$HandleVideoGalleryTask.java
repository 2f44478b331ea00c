package com.elvavo.elvavo.receive;

import android.content.Context;
import android.net.Uri;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.elvavo.camera.VideoCameraHelper$VideoCompressionCallback;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareVideoShareTask$EventListener;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.ChatRoomUtil$UploadVideoInfo;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories$Share$Single;

/**
 * Handles video preparation and is its own compression callback. Its compression start, progress,
 * success and failure callbacks do nothing.
 */
class ReceiveContentActivity$HandleVideoGalleryTask extends ReceiveContentActivity$HandleProgressTask
        implements PrepareVideoShareTask$EventListener, VideoCameraHelper$VideoCompressionCallback
{

    final ReceiveContentActivity activity4;
    private final ElvavoChatRoom chatRoom;
    private final Uri fileUri;

    public ReceiveContentActivity$HandleVideoGalleryTask(ReceiveContentActivity receivecontentactivity, ElvavoChatRoom maaiichatroom, Uri uri)
    {
        super(receivecontentactivity);
        activity4 = receivecontentactivity;
        chatRoom = maaiichatroom;
        fileUri = uri;
    }

    @Override
    public VideoCameraHelper$VideoCompressionCallback getCompressionCallback()
    {
        return this;
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onStart(Context context)
    {
        super.showProgress(context);
    }

    @Override
    public void onProgress(int i)
    {
    }

    @Override
    public void onVideoReady(Context context, ChatRoomUtil$UploadVideoInfo uploadvideoinfo)
    {
        // flag becomes true only when sendVideoItemWithMime returns without throwing. Any
        // exception, including one from UploadItem.fromPath, is logged and treated as failure.
        boolean flag = false;
        Log.debug(ReceiveContentActivity.getLogTag(), (new StringBuilder()).append("Duration of media File: ").append(uploadvideoinfo.getDuration()).toString());
        Log.debug(ReceiveContentActivity.getLogTag(), (new StringBuilder()).append("media File: ").append(uploadvideoinfo.getFilePath()).toString());
        try
        {
            UploadItem uploaditem = UploadItem.fromPath(uploadvideoinfo.getFilePath());
            chatRoom.sendVideoItemWithMime(uploaditem, uploadvideoinfo.getThumbnail(), uploadvideoinfo.getDuration(), true, false, null, "", null, null, null, null);
            flag = true;
        }
        catch(Exception exception)
        {
            Log.error(ReceiveContentActivity.getLogTag(), exception.toString(), exception);
        }
        if(flag)
        {
            Analytics.logEvent(EventCategories$Share$Single.forwardSuccess);
            finishTask();
        } else
        {
            // A failed send does not open the chat room. Instead it goes through
            // onFailure(Context), which retries the original URI as a file.
            onFailure(context);
        }
    }

    @Override
    public void onSuccess(String s)
    {
    	
    }
    
    @Override
    public void onFailure()
    {
    	
    }
    
    /**
     * The file task gets the same room. It opens the room only when forwarding, so a failure
     * outside forwarding never returns to the chat room.
     */
    @Override
    public void onFailure(Context context)
    {
        super.hideProgress();
        ChatRoomUtil.shareFile(activity4, fileUri, new ReceiveContentActivity$HandlePrepareFileTask(activity4, chatRoom));
    }

    public void finishTask()
    {
        super.hideProgress();
        ReceiveContentActivity.openChatRoom(activity4, chatRoom);
    }
}
