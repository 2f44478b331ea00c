/*
 * Runs as a started service that shares a video into a chat room message. onStartCommand reads the
 * intent extras and submits a gallery or camera task to ElvavoServiceExecutor with the start id;
 * the task reports back through EventListener, which VideoShareListener implements by calling
 * stopSelf with that id. A task's run either creates a pending video message with a thumbnail or
 * reuses the message id it was given, marks it OUTGOING_PROCESSING, and listens for a cancel
 * broadcast named after that id while prepareUploadInfo prepares and may compress the file. It
 * then records on the media row whether compression is still requested and either sends the file
 * or marks the message failed. Progress and outcomes go out as local broadcasts that carry the
 * chat room id.
 */
package com.elvavo.elvavo.camera.video;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.camera.PictureCameraHelper;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.im.fragment.chatRoom.ChatRoomFragment;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;
import java.util.concurrent.Future;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;
import com.elvavo.database.ManagedObjectFactory$MediaItem;
import com.elvavo.elvavo.utils.ChatRoomUtil$UploadVideoInfo;

public class VideoShareService extends Service {
    private static final String logTag = VideoShareService.class.getSimpleName();

    /**
     * Local broadcast that sets locationReady to true while the service is alive.
     */
    private static final String BROADCAST_LOCATION_UPDATE_READY =
            "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_LOCATION_UPDATE_READY";
    private static final String ACTION_SHARE_CAMERA_VIDEO =
            "com.elvavo.elvavo.camera.video.VideoShareServiceACTION_SHARE_CAMERA_VIDEO";
    private static final String ACTION_SHARE_GALLERY_VIDEO =
            "com.elvavo.elvavo.camera.video.VideoShareServiceACTION_SHARE_GALLERY_VIDEO";
    private static final String EXTRA_CHATROOM_ID =
            "com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_CHATROOM_ID";
    private static final String EXTRA_CAPTION =
            "com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_CAPTION";
    private static final String EXTRA_REPLY_MESSAGE_ID =
            "com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_REPLY_MESSAGE_ID";
    private static final String EXTRA_LOCATION_READY =
            "com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_LOCATION_READY";
    private static final String EXTRA_PREVIEW_DATA =
            "com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_PREVIEW_DATA";
    private static final String EXTRA_VIDEO_COMPRESS =
            "com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_VIDEO_COMPRESS";
    private static final String EXTRA_MESSAGE_ID =
            "com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_MESSAGE_ID";
    private static final String EXTRA_REQUEST_CODE =
            "com.elvavo.elvavo.camera.video.VideoShareServiceEXTRA_REQUEST_CODE";
    private static final String EXTRA_RESULT_CODE =
            "com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_RESULT_CODE";
    private static final String EXTRA_ERROR =
            "com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_ERROR";
    private static final String EXTRA_VIDEO_COMPRESS_DONE_PERCENTAGE =
            "com.elvavo.elvavo.camera.video.VideoShareService.EXTRA_VIDEO_COMPRESS_DONE_PERCENTAGE";
    private static final String ACTION_UPDATE_VIDEO_PATH =
            "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_UPDATE_PATH";
    private static final String ACTION_UPLOAD_VIDEO =
            "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_PREPARE_UPLOAD";
    private static final String ACTION_REFRESH_CHATROOM =
            "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_REFRESH_CHATROOM";
    private static final String ACTION_VIDEO_FAIL =
            "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_SHARE_FAIL";
    private static final String ACTION_CHAT_FILE_EXCEED_MAX_SIZE =
            "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_EXCEED_MAX_SIZE";
    private static final String ACTION_UPLOAD_CONFIRM =
            "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_UPLOAD_CONFIRMED";
    private static final String ACTION_VIDEO_START_COMPRESSING =
            "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_START_COMPRESSING";
    private static final String ACTION_VIDEO_PROGRESS_COMPRESSING =
            "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_PROGRESS_COMPRESSING";
    private static final String ACTION_VIDEO_FINISH_COMPRESSING =
            "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_FINISH_COMPRESSING";
    /**
     * Also the prefix of each task's cancel action: getErrorCompressingAction appends the message
     * id.
     */
    private static final String ACTION_VIDEO_ERROR_COMPRESSING =
            "com.elvavo.elvavo.camera.video.VideoShareService.BROADCAST_ACTION_VIDEO_ERROR_COMPRESSING";

    /**
     * Sent as EXTRA_ERROR with ACTION_VIDEO_FAIL when a share fails without being cancelled.
     */
    private static final int ERROR_GENERAL = 100;
    /**
     * 200 × 1024 × 1024, compared against File.length() in bytes; a larger file is not sent.
     */
    private static final long VIDEO_MAX_FILE_SIZE = 209715200L;
    /**
     * The camera task resolves a video path only when its request code equals this value; any
     * other code gives an empty path.
     */
    private static final int REQUEST_CODE_VIDEO_CAPTURE = 114;

    /**
     * One listener for all tasks of this service; each task passes its own start id back to it.
     */
    private EventListener listener = new VideoShareListener();
    /**
     * Overwritten by every start command from its extra, then set to true by
     * locationReadyReceiver.
     */
    private boolean locationReady = false;
    private LocationChecker locationChecker = new LocationChecker() {
    };

    public VideoShareService() {
    }

    /**
     * Shares a video picked from the gallery (data holds its uri) to the chat room; with compress
     * the video is transcoded first. replyMessageId names the message this one answers, or null.
     */
    public static Intent createIntent(Context context, String chatRoomId, Intent data, boolean compress,
                                      boolean locationReady, String caption, String replyMessageId) {
        // No EXTRA_MESSAGE_ID is put, so the task started from this intent creates a new pending
        // message rather than reusing one.
        Intent intent = new Intent(context, VideoShareService.class);
        intent.setAction(ACTION_SHARE_GALLERY_VIDEO);
        intent.putExtra(EXTRA_CHATROOM_ID, chatRoomId);
        intent.putExtra(EXTRA_PREVIEW_DATA, data);
        intent.putExtra(EXTRA_VIDEO_COMPRESS, compress);
        intent.putExtra(EXTRA_LOCATION_READY, locationReady);
        intent.putExtra(EXTRA_CAPTION, caption);
        intent.putExtra(EXTRA_REPLY_MESSAGE_ID, replyMessageId);
        return intent;
    }

    /**
     * As createIntent for a video whose size and thumbnail the caller already knows; the task
     * reads both from the file again, so they are not sent.
     */
    public static Intent createIntentWithSize(Context context, String chatRoomId, int width, int height, Intent data,
                                              boolean locationReady, String thumbPath, boolean compress,
                                              String replyMessageId) {
        return createIntent(context, chatRoomId, data, compress, locationReady, null, replyMessageId);
    }

    /** The message id carried by this service's broadcasts, or null. */
    public static String getMessageId(Bundle extras) {
        return extras != null ? extras.getString(EXTRA_MESSAGE_ID) : null;
    }

    /**
     * How the chat room reloads for a refresh broadcast: the changed message only when it is
     * named, else the whole view.
     */
    public static ChatRoomFragment.LoadMsgsType getLoadMsgsType(Bundle extras) {
        return getMessageId(extras) != null ? ChatRoomFragment.LoadMsgsType.UPDATE_MESSAGE
                : ChatRoomFragment.LoadMsgsType.UI_REFRESH;
    }

    /** Stops the compression of this message's video, if one is running. */
    public static void cancel(String messageId) {
        // Without this check the action would end in the text "null".
        if (messageId == null) {
            return;
        }
        // Only a task that registered for exactly this message id, and has not yet unregistered,
        // receives it.
        LocalBroadcastManager.getInstance(ApplicationClass.getInstance())
                .sendBroadcast(new Intent(getErrorCompressingAction(messageId)));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no IBinder; the service works only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the whole service lifetime and removed in onDestroy, so location
        // broadcasts that arrive while tasks run update locationReady.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                locationReadyReceiver,
                new IntentFilter(BROADCAST_LOCATION_UPDATE_READY));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReadyReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        String chatroomId = intent.getStringExtra(EXTRA_CHATROOM_ID);
        String caption = intent.getStringExtra(EXTRA_CAPTION);
        String replyMessageId = intent.getStringExtra(EXTRA_REPLY_MESSAGE_ID);
        // Each start command resets the flag, even when an earlier command or the receiver had set
        // it.
        locationReady = intent.getBooleanExtra(EXTRA_LOCATION_READY, false);

        // Any other action starts no task.
        switch (action) {
            case ACTION_SHARE_CAMERA_VIDEO:
                shareCameraVideo(intent, startId, chatroomId, caption, replyMessageId);
                break;
            case ACTION_SHARE_GALLERY_VIDEO:
                shareGalleryVideo(intent, startId, chatroomId, caption, replyMessageId);
                break;
        }
        // If the process is killed, the system does not recreate the service to redeliver this
        // intent, so a share still in progress is not resumed.
        return START_NOT_STICKY;
    }

    /**
     * Updates the message status in the database.
     */
    private static void updateMessageStatus(final String messageId, final IM800Message.MessageStatus messageStatus) {
        //Updating status in database
        ManagedObjectContext moc = new ManagedObjectContext();
        // Uses its own managed context and saves at once, independent of the context the task
        // holds.
        DBChatMessage chatMessage = ManagedObjectFactory$ChatMessage.findOrCreateMessage(messageId, false, moc);

        // A missing message leaves the database untouched.
        if (chatMessage != null) {
            chatMessage.setStatus(messageStatus);
            moc.save();
        }
    }

    /**
     * requestId is the service start id, later handed to stopSelf through the listener.
     */
    private void shareGalleryVideo(Intent intent, int requestId, String chatroomId, String caption, String replyMessageId) {
        Intent previewData = intent.getParcelableExtra(EXTRA_PREVIEW_DATA);
        // Compression defaults to on when the extra is absent.
        boolean isVideoCompress = intent.getBooleanExtra(EXTRA_VIDEO_COMPRESS, true);
        // A non-empty id here makes the task reuse that message instead of creating one.
        String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        ShareGalleryVideoTask task = new ShareGalleryVideoTask(
                this,
                chatroomId,
                previewData,
                requestId,
                caption,
                isVideoCompress,
                listener,
                locationChecker,
                replyMessageId);

        task.setMessageId(messageId);
        ElvavoServiceExecutor.submit(task);
    }

    private void shareCameraVideo(Intent intent, int requestId, String chatroomId, String caption, String replyMessageId) {
        // Both codes default to 0 when missing; the task passes them with the preview intent to
        // the camera result helper.
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
        int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
        Intent previewData = intent.getParcelableExtra(EXTRA_PREVIEW_DATA);
        // The camera task is built with compression turned off.
        ShareCameraVideoTask task = new ShareCameraVideoTask(
                this,
                chatroomId,
                previewData,
                requestCode,
                resultCode,
                requestId,
                caption,
                listener,
                locationChecker,
                replyMessageId
        );
        ElvavoServiceExecutor.submit(task);
    }

    /**
     * Action of the broadcast that cancels the compression of the given message.
     */
    private static String getErrorCompressingAction(String messageId) {
        // Appending the message id gives each task its own cancel action, so one cancel reaches
        // only the task for that message.
        return ACTION_VIDEO_ERROR_COMPRESSING + messageId;
    }

    /**
     * Success and failure both end in stopSelf(startId), which stops the service only when this
     * start id is the latest it received, so a newer share keeps it running.
     */
    private class VideoShareListener implements EventListener {

        @Override
        public void onUploadReady(ChatRoomUtil$UploadVideoInfo uploadVideoInfo, int requestId) {
            stopAfterUpload(uploadVideoInfo, requestId);
        }

        @Override
        public void onShareFailed(int requestId) {
            stopAfterError(requestId);
        }
    }

    /**
     * The upload info is not used here; only the start id matters.
     */
    private void stopAfterUpload(ChatRoomUtil$UploadVideoInfo uploadVideoInfo, int startId) {
        stopSelf(startId);
    }

    private void stopAfterError(int startId) {
        stopSelf(startId);
    }

    private BroadcastReceiver locationReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BROADCAST_LOCATION_UPDATE_READY)) {
                locationReady = true;
            }
        }
    };

    interface LocationChecker {

    }

    /**
     * Callbacks through which a task reports its outcome to the service.
     */
    interface EventListener {
        void onUploadReady(ChatRoomUtil$UploadVideoInfo uploadVideoInfo, int requestId);

        void onShareFailed(int requestId);
    }

    /**
     * Base for one share: run does the work on an executor thread, while the cancel receiver acts
     * on the thread LocalBroadcastManager delivers on. The task is passed to the upload
     * preparation helpers as their FutureListener, receiving the compression Future through
     * setFuture and answering isCanceled.
     */
    abstract static class ShareVideoTask implements VideoCameraHelper.FutureListener, Runnable {
        private static final String logTag = ShareVideoTask.class.getSimpleName();
        protected Context appContext;
        protected Intent originalIntent;
        private String chatRoomId;
        private ElvavoChatRoom chatRoom;
        private String caption;
        private LocalBroadcastManager broadcastManager;
        private ChatRoomUtil$UploadVideoInfo uploadInfo;
        private Future compressionFuture;
        private EventListener eventListener;
        private int requestId;
        private LocationChecker locationChecker;
        private String messageId;
        private boolean compress = true;
        /**
         * Written by the cancel receiver and read by run and isCanceled on other threads, hence
         * volatile.
         */
        private volatile boolean cancelled;
        private String replyMessageId;

        /**
         * The lock and null check let a cancel set the flag only while run still has the receiver
         * registered; a delivery arriving after run cleared the field returns at once.
         * cancelCompression runs outside the lock.
         */
        private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (ShareVideoTask.this) {
                    if (ShareVideoTask.this.cancelReceiver == null) {
                        return;
                    }
                    cancelled = true;
                }
                cancelCompression();
            }
        };

        /**
         * Handed to the upload preparation helpers so their compression events become local
         * broadcasts.
         */
        protected CompressionCallback compressionCallback;

        ShareVideoTask(Context context,
                       ElvavoChatRoom chatRoom,
                       int requestId,
                       String caption,
                       boolean compress,
                       Intent intent,
                       EventListener eventListener,
                       LocationChecker locationChecker,
                       String replyMessageId) {
            this.appContext = context;
            this.chatRoomId = chatRoom.getRoomId();
            this.chatRoom = chatRoom;
            this.caption = caption;
            this.compress = compress;
            this.replyMessageId = replyMessageId;
            this.broadcastManager = LocalBroadcastManager.getInstance(appContext);
            this.eventListener = eventListener;
            this.requestId = requestId;
            this.locationChecker = locationChecker;
            this.originalIntent = intent;
            this.compressionCallback = new CompressionCallback();
        }

        @Override
        public void run() {
            // The path is read first because a new message needs it for its thumbnail and media
            // row.
            String videoPath = getVideoPath();
            DBMediaItem dbMediaItem = null;
            ManagedObjectContext mos = new ManagedObjectContext();
            // A null or empty id means a new pending message is created; otherwise the given
            // message is reused.
            boolean createdLocalMessage = TextUtils.isEmpty(messageId);
            if (createdLocalMessage) {
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
                        MediaStore.Video.Thumbnails.MINI_KIND);
                Bitmap resizeThumbnail = ChatRoomUtil.resizeThumbnail(thumbnail, true);
                // When resizing yields a bitmap the original is recycled; when it yields null the
                // original thumbnail is used unresized.
                if (resizeThumbnail != null) {
                    thumbnail.recycle();
                } else {
                    resizeThumbnail = thumbnail;
                }

                // From here on messageId is set, so updateMediaPath can store the path on the new
                // message's media row and broadcast ACTION_UPDATE_VIDEO_PATH.
                messageId = chatRoom.createPendingVideoMessage(resizeThumbnail, caption);
                updateMediaPath(videoPath);
                dbMediaItem = ManagedObjectFactory$MediaItem.findByMessageId(messageId, mos);
            } else {
                // For a reused message, compression stays on only if its media row still holds 1,
                // for example a row left at 1 by an earlier run whose compression did not finish;
                // a row at 0 turns it off. When compress is already off the row is not read and
                // stays null.
                if (compress) {
                    dbMediaItem = ManagedObjectFactory$MediaItem.findByMessageId(messageId, mos);
                    if (dbMediaItem != null) {
                        // compression status 1: compression still requested
                        compress = dbMediaItem.getAllowVideoCompress() == 1;
                    }
                }
            }

            IM800Message.MessageStatus outgoingProcessing = IM800Message.MessageStatus.OUTGOING_PROCESSING;
            // The message shows as processing before any preparation or compression starts.
            updateMessageStatus(messageId, outgoingProcessing);
            // Registration comes after messageId is final because the cancel action contains it.
            IntentFilter filter = new IntentFilter(getErrorCompressingAction(messageId));
            broadcastManager.registerReceiver(cancelReceiver, filter);
            // Preparation, including any compression, runs inside this call; a cancel arriving
            // while the receiver is registered around it sets cancelled and cancels the Future.
            uploadInfo = prepareUploadInfo();

            // Unregistering and clearing the field under the same lock as the receiver stops a
            // late cancel from marking this task cancelled once preparation is over.
            synchronized (this) {
                if (cancelReceiver != null) {
                    broadcastManager.unregisterReceiver(cancelReceiver);
                    cancelReceiver = null;
                }
            }

            // A null result from prepareUploadInfo counts as failure.
            boolean uploadInfoReady = uploadInfo != null;
            // compression status: 0 none, 1 requested, 2 compressed
            int mediaCompressionStatus = 0;

            // Example: compress on with a compressed result gives 2, stored as 0; compress on with
            // a null or uncompressed result gives 1, stored as 1 so a later run for this message
            // compresses again; compress off gives 0.
            if (compress) {
                mediaCompressionStatus = (uploadInfoReady && uploadInfo.isCompressed())
                        ? 2
                        : 1;
            }
            updateMediaItemStatus(mos, dbMediaItem, mediaCompressionStatus);

            // When cancelled, the receiver's call to cancelCompression reports the result, so run
            // does not report it a second time.
            if (!cancelled) {
                onCompressionResult(uploadInfoReady);
            }
        }

        /**
         * Also called by the camera task when its result helper reports a new path; each call
         * saves the path to the media row, if there is one, and broadcasts the message id.
         */
        protected void updateMediaPath(String videoPath) {
            ManagedObjectContext moc = new ManagedObjectContext();
            DBMediaItem dbMediaItem = ManagedObjectFactory$MediaItem.findByMessageId(this.messageId, moc);
            if (dbMediaItem != null) {
                dbMediaItem.setFileLocalPath(videoPath);
                moc.save();
            }

            Intent intent = createIntent(ACTION_UPDATE_VIDEO_PATH);
            intent.putExtra(EXTRA_MESSAGE_ID, this.messageId);
            this.broadcastManager.sendBroadcast(intent);
        }

        @Override
        public boolean isCanceled() {
            return cancelled;
        }

        /**
         * May differ from the constructor value after run rereads the media row.
         */
        boolean isCompressEnabled() {
            return compress;
        }

        /**
         * Canceling the video compression and task.
         */
        private void cancelCompression() {
            // Runs on the thread that delivered the cancel broadcast. It interrupts the
            // compression Future if it is still running, then reports a failed result; with
            // cancelled set that takes the delivery-failed branch.
            Log.debug(logTag, "cancelCompression, id = " + messageId);
            if (compressionFuture != null && !compressionFuture.isDone()) {
                compressionFuture.cancel(true);
            }

            onCompressionResult(false);
        }

        private void updateMediaItemStatus(ManagedObjectContext mos, DBMediaItem dbMediaItem, int newStatus) {
            // Saves only on a real change. A missing media row is ignored.
            // The row keeps only whether compression is still requested (status 1).
            if (dbMediaItem != null && dbMediaItem.getAllowVideoCompress() != (newStatus == 1 ? 1 : 0)) {
                // newStatus 2 or 0 stores false and 1 stores true; for example 2 against a row
                // already at 0 does not reach this save.
                dbMediaItem.setAllowVideoCompress(newStatus == 1);
                mos.save();
            }
        }

        /**
         * Ready: upload, then stop. Failed and not cancelled: mark failed, refresh the room,
         * report failure, then stop. Cancelled: mark delivery failed, refresh, then stop. A null
         * messageId does nothing.
         */
        private void onCompressionResult(boolean isUploadInfoReady) {
            // The upload broadcast goes out before the file checks, and onUploadReady follows
            // whatever prepareVideoFile found, so the stop request is made even for an oversized
            // or missing file.
            if (isUploadInfoReady) {
                sendBroadcast(ACTION_UPLOAD_VIDEO);
                File file = new File(uploadInfo.getFilePath());

                prepareVideoFile(file.getAbsolutePath(),
                        uploadInfo.getThumbnail(),
                        uploadInfo.getDuration(),
                        messageId,
                        caption,
                        replyMessageId);

                eventListener.onUploadReady(uploadInfo, requestId);
            } else if (messageId != null) {
                // A cancelled share sends no ACTION_VIDEO_FAIL broadcast; only the uncancelled
                // branch reports ERROR_GENERAL.
                if (cancelled) {
                    updateMessageStatus(messageId, IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
                    Intent intent = createIntent(ACTION_REFRESH_CHATROOM);
                    intent.putExtra(EXTRA_MESSAGE_ID, messageId);
                    broadcastManager.sendBroadcast(intent);
                    eventListener.onShareFailed(requestId);
                } else {
                    // Hands the message to ChatRoomUtil's failure handling before the refresh
                    // broadcast names it.
                    ChatRoomUtil.handleFailedMessage(messageId, chatRoom);
                    Intent intent = createIntent(ACTION_REFRESH_CHATROOM);
                    intent.putExtra(EXTRA_MESSAGE_ID, messageId);
                    broadcastManager.sendBroadcast(intent);
                    reportShareFailure(ERROR_GENERAL);
                }
            }
        }

        @Override
        public void setFuture(Future<Boolean> future) {
            // Kept so cancelCompression can interrupt a compression that is still running; before
            // this is called there is nothing to cancel.
            compressionFuture = future;
        }

        /**
         * Broadcasts the error code for the chat room, then asks the service to stop for this
         * task's start id.
         */
        protected void reportShareFailure(int errorCode) {
            Intent intent = createIntent(ACTION_VIDEO_FAIL);
            intent.putExtra(EXTRA_ERROR, errorCode);
            broadcastManager.sendBroadcast(intent);
            eventListener.onShareFailed(requestId);
        }

        /**
         * Must be set before run for the task to reuse an existing message.
         */
        void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        void sendBroadcast(String action) {
            Intent intent = createIntent(action);
            broadcastManager.sendBroadcast(intent);
        }

        /**
         * Carries only the chat room id; callers add the message id where receivers need it.
         */
        private Intent createIntent(String action) {
            Intent intent = new Intent(action);
            intent.putExtra(EXTRA_CHATROOM_ID, this.chatRoomId);
            return intent;
        }

        /**
         * Checks the video file's size and existence before sending it.
         */
        private void prepareVideoFile(String name,
                                      Bitmap thumbnail,
                                      long duration,
                                      String messageId,
                                      String caption,
                                      String replyMessageId) {
            if (name != null) {
                File file = new File(name);
                Log.debug(logTag, name);

                // Size is checked before existence; a missing file has length 0, so it falls
                // through to the existence check. Example: a 250,000,000-byte file exceeds the
                // limit and only ACTION_CHAT_FILE_EXCEED_MAX_SIZE goes out.
                if (file.length() > VIDEO_MAX_FILE_SIZE) {
                    sendBroadcast(ACTION_CHAT_FILE_EXCEED_MAX_SIZE);
                } else if (file.exists()) {
                    sendVideoMessage(file, thumbnail, duration, messageId, caption, replyMessageId);
                } else {
                    Log.error(logTag, "File does not exist");
                }
            } else {
                Log.error(logTag, "Error retrieving returned Data. String extra is null");
            }
        }

        /**
         * Sends the video file as a message of the chat room.
         */
        void sendVideoMessage(File file,
                              Bitmap thumbnail,
                              long duration,
                              String messageId,
                              String caption,
                              String replyMessageId) {
            Log.debug(logTag, "Video file Exists");
            // The duration is narrowed to int here; ACTION_UPLOAD_CONFIRM is broadcast as soon as
            // sendVideo returns.
            chatRoom.sendVideo(file, thumbnail, (int) duration, true, false,
                    null, caption, 0.0, 0.0, null, messageId, replyMessageId);
            sendBroadcast(ACTION_UPLOAD_CONFIRM);
        }

        /**
         * Path used for the thumbnail and stored on the media row of a new message.
         */
        protected abstract String getVideoPath();

        /**
         * Does the preparation and any compression; a null return is treated as failure.
         */
        protected abstract ChatRoomUtil$UploadVideoInfo prepareUploadInfo();

        /**
         * Turns compression events into local broadcasts carrying the message id as it stands when
         * each event fires, plus the chat room id.
         */
        private class CompressionCallback implements VideoCameraHelper.VideoCompressionCallback {
            @Override
            public void onStart() {
                sendLocalBroadcast(createBroadcastIntent(ACTION_VIDEO_START_COMPRESSING));
            }

            @Override
            public void onProgress(int i) {
                Intent intent = createBroadcastIntent(ACTION_VIDEO_PROGRESS_COMPRESSING);
                intent.putExtra(EXTRA_VIDEO_COMPRESS_DONE_PERCENTAGE, i);
                sendLocalBroadcast(intent);
            }

            @Override
            public void onSuccess(String out) {
                sendLocalBroadcast(createBroadcastIntent(ACTION_VIDEO_FINISH_COMPRESSING));
            }

            @Override
            public void onFailure() {
                // The bare action, without the message id suffix, does not match the cancel
                // filter.
                sendLocalBroadcast(createBroadcastIntent(ACTION_VIDEO_ERROR_COMPRESSING));
            }

            private Intent createBroadcastIntent(String action) {
                Intent intent = new Intent(action);
                intent.putExtra(EXTRA_MESSAGE_ID, messageId);
                intent.putExtra(EXTRA_CHATROOM_ID, chatRoomId);
                return intent;
            }

            private void sendLocalBroadcast(Intent intent) {
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Shares a video picked from the gallery, taking its uri from the data of the preview intent.
     */
    private static class ShareGalleryVideoTask extends ShareVideoTask {
        private Uri videoUri;

        ShareGalleryVideoTask(Context context,
                              String chatRoomId,
                              Intent intent,
                              int requestCode,
                              String caption,
                              boolean compress,
                              EventListener eventListener,
                              LocationChecker locationChecker,
                              String replyMessageId) {
            super(context,
                    ElvavoChatRoom.getRoomById(chatRoomId),
                    requestCode,
                    caption,
                    compress,
                    intent,
                    eventListener,
                    locationChecker,
                    replyMessageId);
            videoUri = intent.getData();
        }

        @Override
        protected String getVideoPath() {
            return PictureCameraHelper.getRealPathFromUri(appContext, videoUri);
        }

        @Override
        protected ChatRoomUtil$UploadVideoInfo prepareUploadInfo() {
            // Without a uri there is nothing to prepare, so the share goes down the failure path.
            return videoUri != null
                    ? ChatRoomUtil.prepareVideoUpload(appContext,
                    videoUri,
                    isCompressEnabled(),
                    compressionCallback,
                    this)
                    : null;
        }
    }

    /**
     * Shares a video from a camera activity result; it is built with compression off, so run does
     * not reread the media row and its compression status is 0.
     */
    private static class ShareCameraVideoTask extends ShareVideoTask {
        private int requestCode;
        private int resultCode;

        ShareCameraVideoTask(Context context,
                             String chatRoomId,
                             Intent intent,
                             int requestCode,
                             int resultCode,
                             int requestId,
                             String caption,
                             EventListener eventListener,
                             LocationChecker locationChecker,
                             String replyMessageId) {
            super(context,
                    ElvavoChatRoom.getRoomById(chatRoomId),
                    requestId,
                    caption,
                    false,
                    intent,
                    eventListener,
                    locationChecker,
                    replyMessageId);
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }

        @Override
        protected String getVideoPath() {
            // Any other request code yields an empty path, which then feeds the thumbnail and the
            // media row.
            return (requestCode == REQUEST_CODE_VIDEO_CAPTURE)
                    ? PictureCameraHelper.getRealPathFromUri(appContext, originalIntent.getData())
                    : "";
        }

        @Override
        protected ChatRoomUtil$UploadVideoInfo prepareUploadInfo() {
            // The helper is built from the activity result; whenever it reports a new path,
            // updateMediaPath saves it and broadcasts it.
            VideoCameraResultHelper cameraHelper = new VideoCameraResultHelper.Builder(appContext)
                    .withActivityResult(requestCode, resultCode, originalIntent)
                    .setCallback(new VideoCameraResultHelper.CameraResultHelperCallback() {
                        @Override
                        public void onVideoPathUpdated(String videoPath) {
                            updateMediaPath(videoPath);
                        }
                    })
                    .build();

            // A null helper means no upload info, which run treats as failure.
            return cameraHelper != null
                    ? ChatRoomUtil.prepareCameraVideoUpload(appContext,
                    cameraHelper.getFilePath(),
                    cameraHelper.getVideoUri(),
                    cameraHelper.getDuration(),
                    isCompressEnabled(),
                    compressionCallback,
                    this)
                    : null;
        }
    }
}
