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
import com.elvavo.elvavo.ui.channel.forward.model.ForwardContentWrapper$Builder;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{6,})");

    IM800Message.MessageContentType contentType;
    Uri sharedUri;
    String sharedText;
    ElvavoChatRoom chatRoom;
    /**
     * True once a chat room was picked, so the tasks reopen that room when done.
     */
    boolean forwarding;
    String channelId;

    private final ReceiveContentActivity$PermissionResultReceiver permissionReceiver = new ReceiveContentActivity$PermissionResultReceiver(this);

    static String getLogTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readSharedContent(getIntent())) {
            Log.error(TAG, "Nothing to share in " + getIntent());
            finish();
            return;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(permissionReceiver,
                new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));

        channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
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
        if (intent == null) {
            return false;
        }
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            // One item is shared at a time: the first of several streams.
            java.util.ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            sharedUri = uris == null || uris.isEmpty() ? null : uris.get(0);
        } else {
            return false;
        }
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        sharedText = text == null ? null : text.toString();

        if (sharedUri != null) {
            if (type != null && type.startsWith("image/")) {
                contentType = IM800Message.MessageContentType.image;
            } else if (type != null && type.startsWith("video/")) {
                contentType = IM800Message.MessageContentType.video;
            } else {
                contentType = IM800Message.MessageContentType.file;
            }
            return true;
        }
        if (!TextUtils.isEmpty(sharedText)) {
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
        Matcher matcher = YOUTUBE_ID.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    boolean isForwardable() {
        return contentType != null && (sharedUri != null || !TextUtils.isEmpty(sharedText));
    }

    private void showRoomPicker() {
        ForwardMainFragment fragment = new ForwardMainFragment();
        fragment.setContentWrapper(new ForwardContentWrapper$Builder()
                .withTitle(sharedText)
                .withRoomSelectListener(new ReceiveContentActivity$MainForwardFragmentEventListener(this))
                .build());
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    /**
     * Called when a room is picked. Text goes out at once; a YouTube link is looked up first; media
     * and files wait for the storage permission, whose result reaches ReceiveContentActivity$PermissionResultReceiver.
     */
    static void selectRoom(ReceiveContentActivity activity, ElvavoChatRoom room) {
        activity.chatRoom = room;
        switch (activity.contentType) {
            case normal:
                room.sendTextMessage(activity.sharedText);
                openChatRoom(activity, room);
                break;
            case youtube:
                ChatRoomUtil.shareYouTube(activity, youTubeVideoId(activity.sharedText),
                        new ReceiveContentActivity$HandleYouTubeTask(activity, room, activity.sharedText, activity.sharedText));
                break;
            default:
                activity.requestPermissionAction(PermissionRequestAction.ReadExternal, REQUEST_READ_STORAGE);
                break;
        }
    }

    /**
     * Posts the content to the channel on a worker thread. Files cannot be channel posts.
     */
    private void shareToChannel() {
        switch (contentType) {
            case normal:
                sendYouTubeMessage(IM800Message.MessageContentType.normal, sharedText, null, null, null);
                openUrl(this, null);
                break;
            case youtube:
                ChatRoomUtil.shareYouTube(this, youTubeVideoId(sharedText),
                        new ReceiveContentActivity$HandleYouTubeTask(this, null, sharedText, sharedText));
                break;
            case image:
            case video:
                final IM800Message.MessageContentType type = contentType;
                final Uri uri = sharedUri;
                ElvavoServiceExecutor.submit(() -> {
                    File file = FileUtil.getFileFromUri(this, uri);
                    if (file == null) {
                        Log.error(TAG, "Shared media can not be read: " + uri);
                        return;
                    }
                    new ReceiveContentActivity$SendChannelPostTask(this, type, channelId, file, null, null).run();
                });
                openUrl(this, null);
                break;
            default:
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
        String text = caption;
        if (type == IM800Message.MessageContentType.normal) {
            text = TextUtils.isEmpty(caption) ? content
                    : (TextUtils.isEmpty(content) || caption.contains(content) ? caption : caption + "\n" + content);
        }
        ElvavoServiceExecutor.submit(new ReceiveContentActivity$SendChannelPostTask(this, type, channelId, file, text, youTubeResource));
    }

    static void openChatRoom(ReceiveContentActivity activity, ElvavoChatRoom room) {
        if (room != null) {
            Intent intent = new Intent(activity, MainActivity.class);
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
        Intent intent = null;
        if (!TextUtils.isEmpty(activity.channelId)) {
            intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(MainActivity.EXTRA_OPEN_CONTENT, MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHANNEL.ordinal());
            intent.putExtra(MainActivity.EXTRA_OPEN_ROOM, activity.channelId);
        } else if (!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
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
        if (dialog == null || activity.isFinishing()) {
            return;
        }
        if (finishOnDismiss && activity instanceof ReceiveContentActivity) {
            dialog.setOnDismissListener(new ReceiveContentActivity$FinishOnDismissListener((ReceiveContentActivity) activity));
        }
        dialog.show();
    }
}
