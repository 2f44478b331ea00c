package com.elvavo.elvavo.receive;

import android.app.Dialog;
import android.net.Uri;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareFileShareTask$Error;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareFileShareTask$EventListener;
import com.elvavo.elvavo.utils.MediaUtils;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories$Share$Single;
import com.elvavo.type.FileMetaData;
import com.welvetra.wispiapp.R;

import java.io.File;

/**
 * Handles file preparation. finishTask here only hides progress; the chat room opens only after a
 * successful send while forwarding.
 */
class ReceiveContentActivity$HandlePrepareFileTask extends ReceiveContentActivity$HandleProgressTask implements PrepareFileShareTask$EventListener
{
	final ReceiveContentActivity activity3;
	private ElvavoChatRoom chatRoom;

    public ReceiveContentActivity$HandlePrepareFileTask(ReceiveContentActivity receivecontentactivity, ElvavoChatRoom maaiichatroom)
    {
        super(receivecontentactivity);
        activity3 = receivecontentactivity;
        chatRoom = maaiichatroom;
    }

    @Override
    public void onPrepareStart(Uri uri)
    {
        super.showProgress(activity3);
    }

    @Override
    public void onPrepareSuccess(File file, long l)
    {
        // MIME type, duration, title, artist and album all come from the prepared file. The
        // file_sharing_backward_compatibility_message string is sent with it.
        FileMetaData filemetadata = FileMetaData.read(file, MediaUtils.createRetriever(file.getPath()));
        String s = activity3.getString(R.string.file_sharing_backward_compatibility_message);
        chatRoom.sendFile(file, null, null, s, null, null, null, null, filemetadata.mimeType, filemetadata.duration, filemetadata.title, filemetadata.artist, filemetadata.album);
        Analytics.logEvent(EventCategories$Share$Single.forwardSuccess);
        finishTask();
        if(activity3.forwarding)
            ReceiveContentActivity.openChatRoom(activity3, chatRoom);
    }

    @Override
    public void onPrepareError(Uri uri, PrepareFileShareTask$Error error)
    {
        // On error, progress is hidden and an error dialog is shown; the chat room is not opened.
        finishTask();
        Dialog dialog = ElvavoDialogFactory.getInstance().createFileShareErrorDialog(activity3, error);
        ReceiveContentActivity.showDialog(activity3, dialog, true);
    }

    public void finishTask()
    {
        super.hideProgress();
    }
}
