package com.elvavo.elvavo.receive;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareImageShareTask$EventListener;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories$Share$Single;
import com.welvetra.wispiapp.R;

import java.io.File;

/**
 * Handles image preparation: progress shows while it runs, and the chat room opens on both success
 * and failure.
 */
class ReceiveContentActivity$HandleImageGalleryTask extends ReceiveContentActivity$HandleProgressTask implements PrepareImageShareTask$EventListener
{
	final ReceiveContentActivity activity2;
    private ElvavoChatRoom chatRoom;

    public ReceiveContentActivity$HandleImageGalleryTask(ReceiveContentActivity receivecontentactivity, ElvavoChatRoom maaiichatroom)
    {
        super(receivecontentactivity);
        activity2 = receivecontentactivity;
        chatRoom = maaiichatroom;
    }

    @Override
    public void onStart(Context context)
    {
        super.showProgress(context);
    }

    @Override
    public void onImageReady(Context context, File file, Bitmap bitmap, boolean flag, String s)
    {
        // When the flag is set, only s is sent as an ephemeral image; otherwise the prepared file
        // goes out with s.
        if(flag)
           chatRoom.sendEphemeralImage(s, 10);
        else
            chatRoom.sendImage(file, s, null, "", null, null, null);
        Analytics.logEvent(EventCategories$Share$Single.forwardSuccess);
        finishTask();
    }

    @Override
    public void onFailure(Context context)
    {
        // finishTask runs first, so the chat room is already opening when the error dialog is
        // built. The dialog shows only if the factory returns a builder.
        finishTask();
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromResIds(activity2, R.string.reminder, R.string.error_generic);
        if(builder != null)
            builder.show();
    }

    public void finishTask()
    {
        super.hideProgress();
        ReceiveContentActivity.openChatRoom(activity2, chatRoom);
    }
}
