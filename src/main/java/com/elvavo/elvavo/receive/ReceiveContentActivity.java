/*
 * Reads a share intent into the activity's fields, then takes one of two paths. With a channel id
 * it builds a channel post through SendChannelPostTask on ElvavoServiceExecutor; without one it
 * shows the room picker. Picking a room calls selectRoom, which sends text at once, starts a
 * YouTube lookup, or asks for the storage permission. The permission result arrives as a local
 * broadcast and starts the matching image, video or file task. The nested Handle tasks keep a
 * progress dialog open, send into the picked room and then reopen that room or the channel,
 * reading the activity's shared fields and its forwarding flag.
 */
package com.elvavo.elvavo.receive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;

import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.ui.channel.forward.controller.ForwardMainFragment;
import com.elvavo.elvavo.ui.channel.forward.model.ForwardContentWrapper;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareImageShareTask;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.welvetra.wispiapp.R;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareFileShareTask;
import com.elvavo.elvavo.utils.MediaUtils;
import com.elvavo.type.FileMetaData;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareVideoShareTask;
import com.elvavo.elvavo.utils.ChatRoomUtil$UploadVideoInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareYouTubeShareTask;
import com.elvavo.elvavo.im.share.youtube.YoutubeItem;
import java.util.HashMap;
import com.elvavo.elvavo.ui.channel.forward.model.ForwardRoomSelectListener;
import android.content.BroadcastReceiver;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ManagedObjectContext;

/**
 * Target of the system share sheet (ACTION_SEND, or the first item of ACTION_SEND_MULTIPLE).
 * Text, a YouTube link, an image, a video or a file is sent into a chat room the user picks on
 * the forward screen, or, when the intent names a channel under EXTRA_CHANNEL_ID, published there
 * as a channel post.
 */
public class ReceiveContentActivity extends BaseFragmentActivity {

    private static final String TAG = "ReceiveContentActivity";

    /**
     * Id of the channel the content is posted to; without it a chat room is picked.
     */
    public static final String EXTRA_CHANNEL_ID = "com.elvavo.elvavo.receive.channel_id";

    /**
     * The request code the permission broadcast receiver waits for.
     */
    static final int REQUEST_READ_STORAGE = 301;

    /**
     * Group 1 is the id after youtube.com/watch?…v=, youtube.com/embed/, youtube.com/shorts/ or
     * youtu.be/, at least six letters, digits, '_' or '-'. For "see youtu.be/abcdef12 now" it
     * yields "abcdef12". A shorter id such as "abc" does not match.
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{6,})");

    /**
     * Set by readSharedContent and read by every later step, including the nested tasks, to choose
     * how the content is sent.
     */
    IM800Message.MessageContentType contentType;
    /**
     * The stream being shared, or null for text-only shares. When both are present, the stream
     * takes precedence.
     */
    Uri sharedUri;
    String sharedText;
    /**
     * Set by selectRoom before any task starts; the image, video and file tasks send into this
     * room.
     */
    ElvavoChatRoom chatRoom;
    /**
     * True once a chat room was picked, so the tasks reopen that room when done.
     */
    boolean forwarding;
    /**
     * Read from the intent in onCreate; a non-empty value sends the share down the channel path
     * and makes openUrl open this channel.
     */
    String channelId;

    /**
     * Registered in onCreate only once the intent has yielded content, and unregistered in
     * onDestroy.
     */
    private final PermissionResultReceiver permissionReceiver = new PermissionResultReceiver(this);

    /**
     * Lets the nested static task classes log under the activity's tag.
     */
    static String getLogTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing happens first, so the fields are set before either path reads them; an empty
        // share ends the activity at once.
        if (!readSharedContent(getIntent())) {
            Log.error(TAG, "Nothing to share in " + getIntent());
            finish();
            return;
        }
        // Listens for the broadcast that carries the storage permission result, which is then
        // handled by PermissionResultReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(permissionReceiver,
                new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));

        channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        // On recreation the fragment manager restores the picker itself, so it is only added on a
        // fresh start. The channel path runs on every onCreate.
        if (!TextUtils.isEmpty(channelId)) {
            shareToChannel();
        } else if (savedInstanceState == null) {
            showRoomPicker();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow cancels the share.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the shared stream or text and decides its content type from the MIME type: image/*
     * and video/* streams are media, other streams files, text with a YouTube link a YouTube share
     * and other text a plain message. Returns false when the intent carries nothing.
     */
    boolean readSharedContent(Intent intent) {
        // A null intent, or one with no stream and no text, leaves the fields untouched and
        // returns false.
        if (intent == null) {
            return false;
        }
        String type = intent.getType();
        // The MIME type comes from the intent as a whole, not from the individual stream.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            // One item is shared at a time: the first of several streams.
            java.util.ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // A null or empty list leaves sharedUri null, so the share falls back to EXTRA_TEXT.
            sharedUri = uris == null || uris.isEmpty() ? null : uris.get(0);
        } else {
            return false;
        }
        // Text is read in every case. A stream share keeps it too, since it becomes the picker's
        // title.
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        sharedText = text == null ? null : text.toString();

        if (sharedUri != null) {
            // A null or unknown type makes the stream a file. For example, "image/png" gives
            // image, "video/mp4" gives video, and "application/pdf" or a null type gives file.
            if (type != null && type.startsWith("image/")) {
                contentType = IM800Message.MessageContentType.image;
            } else if (type != null && type.startsWith("video/")) {
                contentType = IM800Message.MessageContentType.video;
            } else {
                contentType = IM800Message.MessageContentType.file;
            }
            return true;
        }
        // An empty text with no stream makes the whole share empty.
        if (!TextUtils.isEmpty(sharedText)) {
            // Only text-only shares are scanned for a link; a stream share never becomes a youtube
            // share.
            contentType = youTubeVideoId(sharedText) != null
                    ? IM800Message.MessageContentType.youtube
                    : IM800Message.MessageContentType.normal;
            return true;
        }
        return false;
    }

    /**
     * The video id of the first YouTube link in the text, or null.
     */
    static String youTubeVideoId(String text) {
        if (text == null) {
            return null;
        }
        // find() searches anywhere in the text, so the link may be surrounded by other words.
        Matcher matcher = YOUTUBE_ID.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Gates room selection: content must have been classified, and there must be a stream or
     * non-empty text.
     */
    boolean isForwardable() {
        return contentType != null && (sharedUri != null || !TextUtils.isEmpty(sharedText));
    }

    /**
     * The listener passed here calls back into selectRoom when the user picks a room.
     */
    private void showRoomPicker() {
        ForwardMainFragment fragment = new ForwardMainFragment();
        // The title is the shared text, which is null when only a stream was shared.
        fragment.setContentWrapper(new ForwardContentWrapper.Builder()
                .withTitle(sharedText)
                .withRoomSelectListener(new MainForwardFragmentEventListener(this))
                .build());
        // Replaces the activity's root content view, so the picker is the whole screen.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    /**
     * Called when a room is picked. Text goes out at once; a YouTube link is looked up first; media
     * and files wait for the storage permission, whose result reaches PermissionResultReceiver.
     */
    static void selectRoom(ReceiveContentActivity activity, ElvavoChatRoom room) {
        // Stored before the switch, because the permission broadcast and the file fallbacks read
        // the room from the activity later.
        activity.chatRoom = room;
        // Only normal and youtube are handled directly. Image, video and file all fall to the
        // default branch.
        switch (activity.contentType) {
            case normal:
                room.sendTextMessage(activity.sharedText);
                openChatRoom(activity, room);
                break;
            case youtube:
                // The whole shared text serves both as the url and as the title. The task sends
                // either the looked-up video card or, on failure, that text.
                ChatRoomUtil.shareYouTube(activity, youTubeVideoId(activity.sharedText),
                        new HandleYouTubeTask(activity, room, activity.sharedText, activity.sharedText));
                break;
            default:
                // The room is not opened here; the task started from PermissionResultReceiver
                // sends the content and then reopens the room.
                activity.requestPermissionAction(PermissionRequestAction.ReadExternal, REQUEST_READ_STORAGE);
                break;
        }
    }

    /**
     * Posts the content to the channel on a worker thread. Files cannot be channel posts.
     */
    private void shareToChannel() {
        // Each branch ends the activity, through openUrl, a task's finishTask, or finish.
        switch (contentType) {
            case normal:
                // With no caption, the text becomes the post's text. openUrl then opens the
                // channel, because channelId is non-empty on this path.
                sendYouTubeMessage(IM800Message.MessageContentType.normal, sharedText, null, null, null);
                openUrl(this, null);
                break;
            case youtube:
                ChatRoomUtil.shareYouTube(this, youTubeVideoId(sharedText),
                        new HandleYouTubeTask(this, null, sharedText, sharedText));
                break;
            case image:
            case video:
                // Copied into locals so the worker thread uses the values captured at this moment.
                final IM800Message.MessageContentType type = contentType;
                final Uri uri = sharedUri;
                // Turning the uri into a File can be slow, so it runs on the executor. When no
                // file can be made, the post is skipped and only logged.
                ElvavoServiceExecutor.submit(() -> {
                    File file = FileUtil.getFileFromUri(this, uri);
                    if (file == null) {
                        Log.error(TAG, "Shared media can not be read: " + uri);
                        return;
                    }
                    new SendChannelPostTask(this, type, channelId, file, null, null).run();
                });
                // Runs straight away without waiting for the worker, so the channel opens while
                // the post is still being built.
                openUrl(this, null);
                break;
            default:
                // Only the file type reaches this branch, since readSharedContent sets just five
                // types.
                Log.error(TAG, "Files can not be posted to a channel");
                finish();
                break;
        }
    }

    /**
     * Publishes a post in the target channel. The caption is the post text; a text post with no
     * caption carries the content (the link) itself, and with both they are joined.
     */
    void sendYouTubeMessage(IM800Message.MessageContentType type, String content, String caption, File file,
                            MessageElementFactory.EmbeddedYouTubeResource youTubeResource) {
        // For non-text posts the caption is used unchanged, and content only serves text posts.
        // For example, caption null with content "A" gives "A". Caption "B" with content "A" gives
        // "B\nA". Caption "xAy" with content "A" gives "xAy".
        String text = caption;
        if (type == IM800Message.MessageContentType.normal) {
            text = TextUtils.isEmpty(caption) ? content
                    : (TextUtils.isEmpty(content) || caption.contains(content) ? caption : caption + "\n" + content);
        }
        // The channel id goes in as the task's content, and the joined text goes in as its
        // caption.
        ElvavoServiceExecutor.submit(new SendChannelPostTask(this, type, channelId, file, text, youTubeResource));
    }

    /**
     * A null room sends the user nowhere; the share simply ends.
     */
    static void openChatRoom(ReceiveContentActivity activity, ElvavoChatRoom room) {
        if (room != null) {
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity in the task rather than stacking a new
            // one. The extras choose the chats section and the room to open.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(MainActivity.EXTRA_OPEN_CONTENT, MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHATS.ordinal());
            intent.putExtra(MainActivity.EXTRA_OPEN_ROOM, room.getRoomId());
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * After a channel post: opens the target channel. Without one, the link itself is viewed.
     */
    static void openUrl(ReceiveContentActivity activity, String url) {
        // Intent stays null when there is no channel and no url, and then the activity just
        // finishes.
        Intent intent = null;
        // The channel takes precedence, so on the channel path the url argument is never viewed.
        if (!TextUtils.isEmpty(activity.channelId)) {
            intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(MainActivity.EXTRA_OPEN_CONTENT, MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHANNEL.ordinal());
            intent.putExtra(MainActivity.EXTRA_OPEN_ROOM, activity.channelId);
        } else if (!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // ActivityNotFoundException, thrown when no app can view the link, is a RuntimeException
        // and is logged here.
        if (intent != null) {
            try {
                activity.startActivity(intent);
            } catch (RuntimeException e) {
                Log.error(TAG, "Can not open " + url, e);
            }
        }
        activity.finish();
    }

    /**
     * Shows the dialog unless the activity is closing; with finishOnDismiss, closing the dialog
     * ends the share.
     */
    static void showDialog(Activity activity, Dialog dialog, boolean finishOnDismiss) {
        // A finishing activity gets no dialog. Nothing is shown, and the share is not ended here
        // either.
        if (dialog == null || activity.isFinishing()) {
            return;
        }
        // Only this activity can be finished by the listener; any other Activity just shows the
        // dialog.
        if (finishOnDismiss && activity instanceof ReceiveContentActivity) {
            dialog.setOnDismissListener(new FinishOnDismissListener((ReceiveContentActivity) activity));
        }
        dialog.show();
    }

    /**
     * Closing the dialog in any way, whether by button, back or outside tap, ends the share.
     */
    static class FinishOnDismissListener
         implements android.content.DialogInterface.OnDismissListener
    {

        final ReceiveContentActivity activity;

        FinishOnDismissListener(ReceiveContentActivity receivecontentactivity)
        {
            super();
            activity = receivecontentactivity;
        }

        @Override
        public void onDismiss(DialogInterface dialoginterface)
        {
            activity.finish();
        }
    }

    /**
     * Sends a prepared gallery image into the picked room, then reopens that room.
     */
    static class HandleImageGalleryTask extends HandleProgressTask implements PrepareImageShareTask.EventListener
    {
    	final ReceiveContentActivity activity;
        private ElvavoChatRoom chatRoom;

        public HandleImageGalleryTask(ReceiveContentActivity receivecontentactivity, ElvavoChatRoom maaiichatroom)
        {
            super(receivecontentactivity);
            activity = receivecontentactivity;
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
            // The flag and the string come from PrepareImageShareTask. The flag picks the
            // ephemeral send, which uses the string rather than the file.
            if(flag)
               chatRoom.sendEphemeralImage(s, 10);
            else
                chatRoom.sendImage(file, s, null, "", null, null, null);
            Analytics.logEvent(EventCategories.Share.Single.forwardSuccess);
            finishTask();
        }

        /**
         * The progress dialog is closed and the room reopened before the error reminder is built;
         * a null builder shows nothing.
         */
        @Override
        public void onFailure(Context context)
        {
            finishTask();
            AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().buildFromResIds(activity, R.string.reminder, R.string.error_generic);
            if(builder != null)
                builder.show();
        }

        /**
         * Every outcome ends here, in the picked room, which also finishes the activity.
         */
        public void finishTask()
        {
            super.hideProgress();
            ReceiveContentActivity.openChatRoom(activity, chatRoom);
        }
    }

    /**
     * Sends a prepared file into the picked room. It also serves as the fallback when a video
     * cannot be sent as video.
     */
    static class HandlePrepareFileTask extends HandleProgressTask implements PrepareFileShareTask.EventListener
    {
    	final ReceiveContentActivity activity;
    	private ElvavoChatRoom chatRoom;

        public HandlePrepareFileTask(ReceiveContentActivity receivecontentactivity, ElvavoChatRoom maaiichatroom)
        {
            super(receivecontentactivity);
            activity = receivecontentactivity;
            chatRoom = maaiichatroom;
        }

        @Override
        public void onPrepareStart(Uri uri)
        {
            super.showProgress(activity);
        }

        /**
         * The second argument is not used here.
         */
        @Override
        public void onPrepareSuccess(File file, long l)
        {
            // Supplies the MIME type, duration, title, artist and album that sendFile forwards
            // with the file.
            FileMetaData filemetadata = FileMetaData.read(file, MediaUtils.createRetriever(file.getPath()));
            String s = activity.getString(R.string.file_sharing_backward_compatibility_message);
            chatRoom.sendFile(file, null, null, s, null, null, null, null, filemetadata.mimeType, filemetadata.duration, filemetadata.title, filemetadata.artist, filemetadata.album);
            Analytics.logEvent(EventCategories.Share.Single.forwardSuccess);
            finishTask();
            // The room is opened only when a room was picked; otherwise the activity stays open
            // after progress is hidden.
            if(activity.forwarding)
                ReceiveContentActivity.openChatRoom(activity, chatRoom);
        }

        /**
         * The error dialog finishes the share once dismissed, so the user stays on it until it is
         * closed.
         */
        @Override
        public void onPrepareError(Uri uri, PrepareFileShareTask.Error error)
        {
            finishTask();
            Dialog dialog = ElvavoDialogFactory.getInstance().createFileShareErrorDialog(activity, error);
            ReceiveContentActivity.showDialog(activity, dialog, true);
        }

        public void finishTask()
        {
            super.hideProgress();
        }
    }

    /**
     * Holds the single "please wait" dialog shared by every Handle task.
     */
    static class HandleProgressTask
    {

        private ElvavoProgressDialog progressDialog;
        final ReceiveContentActivity activity;

        HandleProgressTask(ReceiveContentActivity receivecontentactivity) {
        	this.activity = receivecontentactivity;
        	progressDialog = null;
        }

        /**
         * A null dialog from the factory means no progress is shown, and hideProgress has nothing
         * to dismiss.
         */
        public void showProgress(Context context)
        {
            progressDialog = ElvavoDialogFactory.createProgressDialog(context);
            if(progressDialog != null)
            {
                progressDialog.setMessage(context.getString(R.string.PLEASE_WAIT));
                progressDialog.showDialog();
            }
        }

        /**
         * The field is cleared only when a showing dialog was dismissed.
         */
        public void hideProgress()
        {
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Sends a gallery video into the picked room, falling back to sending it as a file when that
     * fails.
     */
    static class HandleVideoGalleryTask extends HandleProgressTask
            implements PrepareVideoShareTask.EventListener, VideoCameraHelper.VideoCompressionCallback
    {

        final ReceiveContentActivity activity;
        private final ElvavoChatRoom chatRoom;
        private final Uri fileUri;

        public HandleVideoGalleryTask(ReceiveContentActivity receivecontentactivity, ElvavoChatRoom maaiichatroom, Uri uri)
        {
            super(receivecontentactivity);
            activity = receivecontentactivity;
            chatRoom = maaiichatroom;
            fileUri = uri;
        }

        /**
         * Returns itself so that compression events arrive on this object's onSuccess, onFailure
         * and onProgress.
         */
        @Override
        public VideoCameraHelper.VideoCompressionCallback getCompressionCallback()
        {
            return this;
        }

        /**
         * The compression callbacks below do nothing. Progress follows onStart(Context) and the
         * outcome follows onVideoReady.
         */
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

        /**
         * Any exception while building the upload item or sending becomes a file share of the same
         * uri, rather than an error.
         */
        @Override
        public void onVideoReady(Context context, ChatRoomUtil$UploadVideoInfo uploadvideoinfo)
        {
            boolean flag = false;
            Log.debug(ReceiveContentActivity.getLogTag(), (new StringBuilder()).append("Duration of media File: ").append(uploadvideoinfo.getDuration()).toString());
            Log.debug(ReceiveContentActivity.getLogTag(), (new StringBuilder()).append("media File: ").append(uploadvideoinfo.getFilePath()).toString());
            // flag is set only after sendVideoItemWithMime returns, so the success branch runs
            // only when nothing threw.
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
            // Success logs the share and reopens the room; failure goes on to the file fallback.
            if(flag)
            {
                Analytics.logEvent(EventCategories.Share.Single.forwardSuccess);
                finishTask();
            } else
            {
                onFailure(context);
            }
        }

        /**
         * Compression results are not used; the prepared video arrives through onVideoReady.
         */
        @Override
        public void onSuccess(String s)
        {

        }

        @Override
        public void onFailure()
        {

        }

        /**
         * Hides this task's progress first, because the file task shows its own when preparation
         * starts.
         */
        @Override
        public void onFailure(Context context)
        {
            super.hideProgress();
            ChatRoomUtil.shareFile(activity, fileUri, new HandlePrepareFileTask(activity, chatRoom));
        }

        /**
         * Like the image task, success always reopens the picked room.
         */
        public void finishTask()
        {
            super.hideProgress();
            ReceiveContentActivity.openChatRoom(activity, chatRoom);
        }
    }

    /**
     * Turns a YouTube lookup into a rich chat message or a channel post, and falls back to plain
     * text when the lookup fails.
     */
    static class HandleYouTubeTask extends HandleProgressTask
            implements PrepareYouTubeShareTask.EventListener
    {
    	final ReceiveContentActivity activity;
        private ElvavoChatRoom chatRoom;
        private String url;
        private String title;

        public HandleYouTubeTask(ReceiveContentActivity receivecontentactivity, ElvavoChatRoom maaiichatroom, String url, String title)
        {
            super(receivecontentactivity);
            activity = receivecontentactivity;
            chatRoom = maaiichatroom;
            this.url = url;
            this.title = title;
        }

        @Override
        public void onStart(Context context)
        {
            super.showProgress(context);
        }

        /**
         * The map carries the video id, name, duration, thumbnail and view count. Chat rooms
         * receive it as is; channel posts get extra thumbnail fields.
         */
        @Override
        public void onItemReady(Context context, YoutubeItem youtubeitem)
        {
            try
            {
                HashMap<String, String> hashmap = new HashMap<String, String>();
                hashmap.put("videoId", youtubeitem.getYoutubeID());
                hashmap.put("videoName", youtubeitem.getTitle());
                // Numbers are stored as decimal strings; a duration of 95 seconds becomes "95".
                hashmap.put("duration", (new StringBuilder()).append("").append(youtubeitem.getDurationSec()).toString());
                hashmap.put("thumbnail", youtubeitem.getThumbnailURL());
                hashmap.put("viewCount", (new StringBuilder()).append("").append(youtubeitem.getNumOfViews()).toString());
                // forwarding is set only on the room-picker path, so the false branch means a
                // channel post.
                if(activity.forwarding)
                {
                    chatRoom.sendRichResource(IM800Message.MessageContentType.youtube, hashmap);
                } else
                {
                    // The channel post replaces the thumbnail with the high-resolution one and
                    // adds its width and height.
                    hashmap.put("thumbnail", youtubeitem.getHiResThumbnailUrl());
                    hashmap.put("tWidth", String.valueOf(youtubeitem.getThumbnailWidth()));
                    hashmap.put("tHeight", String.valueOf(youtubeitem.getThumbnailHeight()));
                    MessageElementFactory.EmbeddedYouTubeResource embeddedyoutuberesource = new MessageElementFactory.EmbeddedYouTubeResource(hashmap);
                    activity.sendYouTubeMessage(activity.contentType, url, null, null, embeddedyoutuberesource);
                }
            }
            catch(Exception exception)
            {
                // A failure anywhere in building or sending still sends the text fallback, and
                // finishTask then runs as usual.
                sendFallback();
            }
            finishTask();
        }

        /**
         * The lookup yielded no video details, so plain text goes out instead.
         */
        @Override
        public void onFallbackToId(Context context, String s)
        {
            sendFallback();
            finishTask();
        }

        /**
         * Chat shares return to the room. Channel shares go through openUrl, which opens the
         * channel because channelId is set.
         */
        public void finishTask()
        {
            super.hideProgress();
            if(activity.forwarding)
                ReceiveContentActivity.openChatRoom(activity, chatRoom);
            else
                ReceiveContentActivity.openUrl(activity, url);
        }

        /**
         * In a channel, url and title are both the shared text. The caption therefore contains the
         * content, and the post text is the caption alone, with no duplicate line.
         */
        private void sendFallback()
        {
            if(activity.forwarding)
            {
                chatRoom.sendTextMessage(title);
                return;
            } else
            {
                activity.sendYouTubeMessage(IM800Message.MessageContentType.normal, url, title, null, null);
                return;
            }
        }
    }

    /**
     * Receives room taps from the forward screen.
     */
    static class MainForwardFragmentEventListener implements ForwardRoomSelectListener
    {
        final ReceiveContentActivity activity;

        MainForwardFragmentEventListener(ReceiveContentActivity receivecontentactivity)
        {
            super();
            activity = receivecontentactivity;
        }

        /**
         * Returns true for every room, whether or not content was sent. A null room or content
         * that cannot be forwarded sends nothing.
         */
        @Override
        public boolean canSelectRoom(ElvavoChatRoom maaiichatroom)
        {
            // forwarding must be set before selectRoom, because the tasks read it when they finish
            // to decide where to go.
            if(activity.isForwardable() && maaiichatroom != null)
            {
                activity.forwarding = true;
                ReceiveContentActivity.selectRoom(activity, maaiichatroom);
            }
            return true;
        }
    }

    /**
     * Handles the storage permission result that selectRoom asked for, then starts the task for
     * the content type.
     */
    static class PermissionResultReceiver extends BroadcastReceiver
    {
    	final ReceiveContentActivity activity;

    	PermissionResultReceiver(ReceiveContentActivity receivecontentactivity)
        {
            super();
    		activity = receivecontentactivity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing code reads as -1, and a missing result reads as denied.
            int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
            boolean resultGranted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);
            // The code compared here is REQUEST_READ_STORAGE. A denial, or a broadcast with any
            // other code, ends the share.
            if(!resultGranted || requestCode != 301)
            {
                activity.finish();
                return;
            }
            // Text and YouTube content never wait for the permission, so no branch is needed for
            // them.
            switch(activity.contentType)
            {
            case image: 
                ChatRoomUtil.shareImageFromUri(activity, activity.sharedUri, false, new HandleImageGalleryTask(activity, activity.chatRoom));
                return;

            case video: 
                ChatRoomUtil.shareVideoFromUri(activity, activity.sharedUri, false, new HandleVideoGalleryTask(activity, activity.chatRoom, activity.sharedUri));
                return;

            // Files are prepared through the same task that the video fallback uses.
            case file: 
                ChatRoomUtil.shareFile(activity, activity.sharedUri, new HandlePrepareFileTask(activity, activity.chatRoom));
                break;
            }
        }
    }

    /**
     * Builds one channel post in a fresh ManagedObjectContext and hands it to ChannelPostManager.
     * It runs on the executor, never on the main thread.
     */
    static class SendChannelPostTask implements Runnable {

    	final ReceiveContentActivity activity;
    	final IM800Message.MessageContentType messageType;
    	/**
    	 * Both callers pass the target channel id in this field.
    	 */
    	final String content;
    	final File file;
    	/**
    	 * The post text. Only the text post uses it.
    	 */
    	final String caption;
    	final MessageElementFactory.EmbeddedYouTubeResource youtubeVideo;

        SendChannelPostTask(ReceiveContentActivity receivecontentactivity, IM800Message.MessageContentType messagecontenttype, String content, File file, String caption, MessageElementFactory.EmbeddedYouTubeResource youtubevideoinfo)
        {
            super();
            activity = receivecontentactivity;
            messageType = messagecontenttype;
            this.content = content;
            this.file = file;
            this.caption = caption;
            youtubeVideo = youtubevideoinfo;
        }

        /**
         * Each branch creates the post, plus a media item linked through the post's local id,
         * saves the context, and then asks the manager to send the post by that id. The save comes
         * first so the manager can find the rows.
         */
        @Override
    	public void run()
        {
            // A context per run keeps this worker's unsaved objects apart from other threads.
            ManagedObjectContext managedobjectcontext = new ManagedObjectContext();
            DBChannelPost dbchannelpost;
            DBChannelPostMediaItem dbchannelpostmediaitem = null;
            // cases are ordinals of the message content type
            switch(messageType.ordinal()) {
            // The image item is built with the resource limits for the largest image dimension and
            // for file size.
            case 12:
            	dbchannelpost = ChannelPostFactory.createImagePost(managedobjectcontext, content, null);
            	dbchannelpostmediaitem = ChannelPostFactory.createImageMediaItem(
            			managedobjectcontext, 
            			dbchannelpost.getLocalId(), 
            			content, 
            			file, 
            			activity.getResources().getInteger(R.integer.conf_channel_upload_image_large_dim), 
            			activity.getResources().getInteger(R.integer.conf_channel_upload_image_file_size));
            	new ChannelPostData(dbchannelpost, dbchannelpostmediaitem);
            	managedobjectcontext.save();
            	ChannelPostManager.getInstance().resendPost(dbchannelpost.getLocalId());
            	break;
            // The video item reuses the image file-size limit; the last argument is passed as
            // true.
            case 18:
            	dbchannelpost = ChannelPostFactory.createVideoPost(managedobjectcontext, content, null);
            	dbchannelpostmediaitem = ChannelPostFactory.createVideoMediaItem(
            			managedobjectcontext, 
            			dbchannelpost.getLocalId(), 
            			content, 
            			file, 
            			activity.getResources().getInteger(R.integer.conf_channel_upload_image_file_size), 
            			true);

            	new ChannelPostData(dbchannelpost, dbchannelpostmediaitem);
            	managedobjectcontext.save();
            	ChannelPostManager.getInstance().resendPost(dbchannelpost.getLocalId());
            	break;
            // A text post has no media item, only the channel id and the text.
            case 0:
            	dbchannelpost = ChannelPostFactory.createMessagePost(managedobjectcontext, content, caption);

            	new ChannelPostData(dbchannelpost);
            	managedobjectcontext.save();
            	ChannelPostManager.getInstance().resendPost(dbchannelpost.getLocalId());
            	break;
            // The media item carries the looked-up video details, which are null when the task was
            // built without them.
            case 20:
            	dbchannelpost = ChannelPostFactory.createYouTubePost(managedobjectcontext, content);
            	dbchannelpostmediaitem = ChannelPostFactory.createYouTubeMediaItem(managedobjectcontext, dbchannelpost.getLocalId(), content, youtubeVideo);
            	new ChannelPostData(dbchannelpost, dbchannelpostmediaitem);
            	managedobjectcontext.save();
            	ChannelPostManager.getInstance().resendPost(dbchannelpost.getLocalId());
            	break;
            // Any other type creates nothing and saves nothing.
            default:
            	break;
            }
        }
    }

    /**
     * A dialog button handler that shares the stream as a file into the picked room.
     */
    static class ShareAsFileClickListener
         implements android.content.DialogInterface.OnClickListener
    {

        final ReceiveContentActivity activity;

        ShareAsFileClickListener(ReceiveContentActivity receivecontentactivity)
        {
            super();
            activity = receivecontentactivity;
        }

        @Override
        public void onClick(DialogInterface dialoginterface, int i)
        {
            ChatRoomUtil.shareFile(activity, activity.sharedUri, new HandlePrepareFileTask(activity, activity.chatRoom));
        }
    }

    /**
     * A dialog button handler that shares the stream as a video into the picked room, keeping the
     * file fallback.
     */
    static class ShareAsVideoClickListener
         implements android.content.DialogInterface.OnClickListener
    {

        final ReceiveContentActivity activity;

        ShareAsVideoClickListener(ReceiveContentActivity receivecontentactivity)
        {
            super();
            activity = receivecontentactivity;
        }

        @Override
    	public void onClick(DialogInterface dialoginterface, int i)
        {
            ChatRoomUtil.shareVideoFromUri(activity, activity.sharedUri, false, new HandleVideoGalleryTask(activity, activity.chatRoom, activity.sharedUri));
        }
    }
}
