package com.elvavo.utils;

import com.google.common.collect.Sets;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.filetransfer.FileServer;
import com.elvavo.type.ElvavoError;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The only consumer of uploadQueue. It starts one upload, blocks until the entry leaves the active
 * states, then removes the entry from uploadItems.
 */
class ChatRoomMediaUploadManager$UploadWorker
        implements Runnable
{
    ChatRoomMediaUploadManager$UploadWorker(ChatRoomMediaUploadManager manager)
    {
        this.manager = manager;
    }

    final ChatRoomMediaUploadManager manager;

    @Override
    public void run()
    {
        for (;;)
        {
            ChatRoomMediaUploadManager$UploadEntry entry = null;
            try
            {
                // Wait up to 5 minutes for the next upload before stopping.
                int TIMEOUT = 300000;
                // An interrupt is logged and leaves entry null, so the worker stops as if it had
                // been idle, unless uploads remain.
                entry = this.manager.uploadQueue.pollFirst(TIMEOUT, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e)
            {
                Log.error(ChatRoomMediaUploadManager.getLogTag(), e.toString(), e);
            }
            // A null entry means the wait timed out. Unless uploads remain, the loop ends and
            // workerFuture is cleared, so the next enqueue submits a new worker.
            if (entry == null) {
                synchronized (this.manager.uploadQueue) {
                    if (this.manager.uploadQueue.isEmpty()) {
                        this.manager.workerFuture = null;
                        break;
                    }
                }
                continue;
            }
            if (!this.manager.uploadItems.containsKey(entry.getMessageId()))
            {
                // Removed from the upload map (cancelled), skip.
                continue;
            }
            String roomId = entry.getRoomId();
            String id = entry.getMessageId();

            long startTime = System.currentTimeMillis();
            if (entry.isFilePresent())
            {
                IM800Message.MessageContentType contentType = entry.getContentType();
                ElvavoChatType chatType = entry.getChatType();

                Log.debug(ChatRoomMediaUploadManager.getLogTag(), "Upload (Start), " + "file:" + entry.getPath() + ", msgId:" + id + ", chatType:" + chatType);

                FileServer.Store store;
                boolean isVideo;
                // Channel uploads always use channel_files, even for video. Other chats use the
                // video store only for video content.
                if (chatType == ElvavoChatType.CHANNEL)
                {
                    store = FileServer.Store.channel_files;
                    isVideo = false;
                }
                else if (IM800Message.MessageContentType.video == contentType)
                {
                    store = FileServer.Store.video;
                    isVideo = true;
                }
                else
                {
                    store = FileServer.Store.files;
                    isVideo = false;
                }
                if (chatType == ElvavoChatType.CHANNEL)
                {
                    String channelId = entry.getRoomId();
                    ElvavoConnectImpl.getInstance().getFileUpload().uploadItemToUser(entry.getUploadKey(), channelId, entry, contentType, store, isVideo, entry);
                }
                else if (chatType == ElvavoChatType.GROUP)
                {
                    // Group uploads pass no recipient set and use the room id as the group id.
                    // Other chats pass the members' JIDs with a null group id.
                    Set<String> recipients = null;
                    ElvavoConnectImpl.getInstance().getFileUpload().uploadItemToChannel(entry.getUploadKey(), ElvavoDatabase$User.currentUser.getString(), entry, contentType, store, recipients, roomId, isVideo, entry);
                }
                else
                {
                    ElvavoChatRoom chatRoom = ElvavoChatRoom.getRoomById(roomId);
                    if (chatRoom != null)
                    {
                        List<ElvavoChatMember> chatMembers = chatRoom.getRecipients();
                        Set<String> recipientsSet = Sets.newHashSetWithExpectedSize(chatMembers.size());
                        for (ElvavoChatMember member : chatMembers) {
                            recipientsSet.add(member.getJid());
                        }
                        String groupId = null;
                        ElvavoConnectImpl.getInstance()
                                .getFileUpload().uploadItemToChannel(entry.getUploadKey(), ElvavoDatabase$User.currentUser.getString(), entry, contentType, store, recipientsSet, groupId, isVideo, entry);
                    }
                    else
                    {
                        // An unknown room fails at once, so the wait loop below exits straight
                        // away.
                        entry.onError(ElvavoError.BAD_REQUEST.getCode(), entry);
                    }
                }
            }
            else
            {
                Log.debug(ChatRoomMediaUploadManager.getLogTag(), "Upload (Start), file not found. " + "file:" + entry.getPath());
                entry.onError(ElvavoError.BAD_REQUEST.getCode(), entry);
            }
            // Wait until the upload has finished.
            while (entry.isActive()) {
                try
                {
                    // Polls every 100 ms. The loop ends only after a callback sets Success or
                    // Failure.
                    int DELAY = 100;
                    Thread.sleep(DELAY);
                }
                catch (Exception ignore) {}
            }
            long timeSpent = System.currentTimeMillis() - startTime;
            ChatRoomMediaUploadManager$UploadStatus uploadStatus = entry.getStatus();

            Log.debug(ChatRoomMediaUploadManager.getLogTag(), "Upload (End), timeSpent:" + timeSpent + " UploadStatus:" + uploadStatus);

            // The id is removed only after completion. This keeps duplicate enqueues ignored and
            // cancelUpload able to find the entry while it runs.
            this.manager.uploadItems.remove(id);
            if (uploadStatus == ChatRoomMediaUploadManager$UploadStatus.Failure)
            {
                // The cancelled flag is what separates user cancellation from other failures in
                // the log.
                if (entry.isCancelled()) {
                    Log.debug(ChatRoomMediaUploadManager.getLogTag(), "Upload Failure " + entry.getMessageId() + ", due to cancelled by user.");
                } else {
                    Log.debug(ChatRoomMediaUploadManager.getLogTag(), "Upload Failure " + entry.getMessageId() + ", due to network issue.");
                }
            }
        }
    }
}
