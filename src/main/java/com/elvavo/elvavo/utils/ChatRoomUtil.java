/*
 * Static helpers behind the chat room screens. They turn stored messages into preview and
 * notification text, size images and video thumbnails for upload, start share and media
 * preparation tasks, show confirmation dialogs, send block and leave requests, and decide which
 * bubble actions, labels and status icons a message gets. The only shared state is a lazily
 * created UploadConfig, reused by every scaling helper. getMessageActions produces numeric action
 * ids that getActionLabel and ChatBubbleOption turn into labels and options, so all three must
 * agree on the same numbers.
 */
package com.elvavo.elvavo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.account.NativeContactHelper;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoBlockIQ;
import com.elvavo.chat.ChatConstant;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.EmbeddedResource;
import com.elvavo.chat.ElvavoChatRoom$Callback;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.chat.ElvavoMUC;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.ElvavoPresenceManager;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.DBChatMessageView;
import com.elvavo.database.DBMediaItem;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$MediaItem;
import com.elvavo.filetransfer.FileManager;
import com.elvavo.filetransfer.TransferImageUtils;
import com.elvavo.json.EmbeddedJsonElement;
import com.elvavo.json.ElvavoJsonMessage;
import com.elvavo.json.ElvavoJsonMessageFactory;
import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.room.RoomClearedEvent;
import com.elvavo.elvavo.events.room.ShareGfyEvent;
import com.elvavo.elvavo.events.room.ShareWebMusicEvent;
import com.elvavo.elvavo.events.room.ShareWebVideoEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareFileShareTask;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareImageShareTask;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareVideoShareTask;
import com.elvavo.elvavo.im.fragment.chatRoom.PrepareYouTubeShareTask;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.ForwardPostInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomMediaInfo;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.im.fragment.chatRoom.mediatask.PrepareMediaTask;
import com.elvavo.elvavo.im.fragment.chatRoom.mediatask.PrepareRoomCameraImageTask;
import com.elvavo.elvavo.im.fragment.chatRoom.mediatask.PrepareRoomEphemeralTask;
import com.elvavo.elvavo.im.fragment.chatRoom.mediatask.PrepareRoomVideoTask;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.multiplemediaselect.multimediafolder.MediaObject;
import com.elvavo.elvavo.provider.FileClassificationProvider;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.LastSeenListener;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.elvavo.utils.ElvavoStringUtils;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomUtil {

    /**
     * Created on first use by getUploadConfig with the application context and then reused, so its
     * memory-based scales are chosen once per process.
     */
    private static ChatRoomUtil$UploadConfig uploadConfig;

    /**
     * Returns 200 when provisional information is missing, carries no attributes, or has no
     * attribute with the participant-max name.
     */
    public static int getMaxGroupParticipants() {
        final MUMSApplicationProvisionalInformation info = ElvavoDatabase$System.getProvisionalInformation();
        int max = 200;
        if (info != null) {
            Collection<MUMSAttribute> attributes = info.getAttributes();
            if (attributes != null) {
                for (MUMSAttribute attr : attributes) {
                    if (attr.getName().equals("com.elvavo.im.group.participant.max")) {
                        try {
                            // The value is read as a double and truncated, so "150.9" yields 150.
                            max = Double.valueOf(attr.getValue()).intValue();
                        } catch (NumberFormatException ex) {
                            Log.error("Error on parsing MUMSApplicationProvisionalInformation", ex);
                        }
                        // The first attribute with a matching name ends the search, even when its
                        // value failed to parse and max is still 200.
                        break;
                    }
                }
            }
        } else {
            Log.error("Unable to get provisional information");
        }
        return max;
    }

    /**
     * Unpacks the state message and applies the same text rules as notifications; a maxSize of
     * zero or less disables trimming.
     */
    public static String getRoomStateText(@NonNull Context context, @NonNull RoomStateMessage stateMsg, ChatRoomUtil$TextUsage usage, String defaultText, int maxSize) {
        return resolveRoomStateText(context, stateMsg.senderId, stateMsg.senderName, stateMsg.content, stateMsg.contentType, stateMsg.date, usage, defaultText, maxSize);
    }

    private static String resolveRoomStateText(@NonNull Context context, @Nullable String jid, @Nullable String displayName, @Nullable String body, @NonNull IM800Message.MessageContentType contentType, long timeStamp, @NonNull ChatRoomUtil$TextUsage usage, @Nullable String defaultText, int textTrimSize) {
        final String uid = ElvavoDatabase$User.currentUser.getString();
        // Compares the current user id with the sender jid, ignoring case; an empty value on
        // either side counts as someone else.
        final boolean isMyself = (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(jid)) ? uid.equalsIgnoreCase(jid) : false;

        String messageText = buildMessageText(context, isMyself, displayName, body, contentType, timeStamp, usage, defaultText, textTrimSize);

        return messageText;
    }

    /**
     * Returns defaultText when context or contentType is null. Group events become localized
     * sentences carrying the message time, using the you-variant when isMyself. Other types depend
     * on usage: Default gives a short type label or the escaped body, Notification gives a
     * sentence naming the sender, and HiddenBodyNotification gives defaultText.
     */
    public static String buildMessageText(@Nullable Context context, boolean isMyself, @Nullable String displayName, @Nullable String body, @Nullable IM800Message.MessageContentType contentType, long timeStamp, @NonNull ChatRoomUtil$TextUsage usage, @Nullable String defaultText, int trimSize) {
        String messageText = body;

        if (context != null && contentType != null) {
            String name = displayName;
            // The UNKNOWN placeholder is used only for Default; notification texts keep the empty
            // or null name as given.
            if (TextUtils.isEmpty(name) && ChatRoomUtil$TextUsage.Default == usage) {
                name = context.getString(R.string.UNKNOWN);
            }

            // Formatted with the device's 12- or 24-hour preference; only the group event
            // sentences use it.
            final String timeFormat = DateFormat.getTimeFormat(context).format(timeStamp);

            switch (contentType) {
                case groupchat_subject:
                    if (isMyself) {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_YOU_CHANGED_SUBJECT, timeFormat);
                    } else {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_CHANGED_SUBJECT, name, timeFormat);
                    }
                    break;
                case groupchat_joined:
                    if (isMyself) {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_YOU_JOIN, timeFormat);
                    } else {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_JOIN, name, timeFormat);
                    }
                    break;
                case groupchat_left:
                    if (isMyself) {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_YOU_LEFT, timeFormat);
                    } else {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_LEFT, name, timeFormat);
                    }
                    break;
                case groupchat_theme:
                    if (isMyself) {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_YOU_CHANGED_THEME, timeFormat);
                    } else {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_CHANGED_THEME, name, timeFormat);
                    }
                    break;
                case groupchat_image:
                    if (isMyself) {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_YOU_CHANGED_GROUPIMAGE, timeFormat);
                    } else {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_CHANGED_GROUPIMAGE, name, timeFormat);
                    }
                    break;
                case groupchat_roles_member:
                    if (isMyself) {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_YOU_ARE_MEMBER, timeFormat);
                    } else {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_CHANGED_MEMBER, name, timeFormat);
                    }
                    break;
                case groupchat_roles_admin:
                    if (isMyself) {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_YOU_ARE_ADMIN, timeFormat);
                    } else {
                        messageText = context.getString(R.string.CHAT_SYSTEM_MSG_CHANGED_ADMIN, name, timeFormat);
                    }
                    break;
                // Leaves messageText as the raw body, unescaped and untrimmed.
                case groupchat_property:
                    break;
                // default also covers every content type not listed, for example sms, which is
                // then treated as plain text.
                case normal:
                default:
                    messageText = (usage == ChatRoomUtil$TextUsage.Default) ? ElvavoStringUtils.escapeSpecialChars(body) :
                            pickByUsage(usage, ElvavoStringUtils.escapeSpecialChars(name + body), defaultText);
                    // Trims after escaping, so the limit counts escaped characters: trimSize 20 on
                    // a 25-character text keeps the first 20, and a trimSize of -1 or 0 leaves the
                    // text whole.
                    if (!TextUtils.isEmpty(messageText) && trimSize > 0 && messageText.length() > trimSize) {
                        messageText = messageText.substring(0, trimSize);
                    }
                    break;
                case json:
                    // If the body is not JSON or the parser throws, the error is swallowed and
                    // messageText keeps the raw body, which is then escaped like plain text.
                    try {
                        ElvavoJsonMessage jsonMsg;
                        if (body != null && (jsonMsg = ElvavoJsonMessageFactory.parseJson(body)) != null) {
                            messageText = jsonMsg.toLastMessage();
                        }
                    } catch (Exception e) {
                    }

                    messageText = (usage == ChatRoomUtil$TextUsage.Default) ? ElvavoStringUtils.escapeSpecialChars(messageText) :
                            pickByUsage(usage, ElvavoStringUtils.escapeSpecialChars(name + messageText), defaultText);
                    if (!TextUtils.isEmpty(messageText) && trimSize > 0 && messageText.length() > trimSize) {
                        messageText = messageText.substring(0, trimSize);
                    }
                    break;
                case image:
                case ephemeral:
                    // Image and ephemeral get different Default labels but share the image
                    // sentence in notifications.
                    if (usage == ChatRoomUtil$TextUsage.Default) {
                        messageText = context.getString(contentType == IM800Message.MessageContentType.image ? R.string.IMAGE : R.string.ss_sharing_ephemeral);
                    } else {
                        messageText = pickByUsage(usage, context.getString(R.string.SB_HAS_SHARED_IMAGE, name), defaultText);
                    }
                    break;
                case video:
                case youku:
                case youtube:
                    if (usage == ChatRoomUtil$TextUsage.Default) {
                        messageText = context.getString(R.string.VIDEO);
                    } else {
                        messageText = pickByUsage(usage, context.getString(R.string.SB_HAS_SHARED_VIDEO, name), defaultText);
                    }
                    break;
                case audio:
                    if (usage == ChatRoomUtil$TextUsage.Default) {
                        messageText = context.getString(R.string.AUDIO);
                    } else {
                        messageText = pickByUsage(usage, context.getString(R.string.SB_HAS_SHARED_AUDIO, name), defaultText);
                    }
                    break;
                case itunes:
                    if (usage == ChatRoomUtil$TextUsage.Default) {
                        messageText = context.getString(R.string.MUSIC);
                    } else {
                        messageText = pickByUsage(usage, context.getString(R.string.notification_online_music_content, name), defaultText);
                    }
                    break;
                case animation:
                    if (usage == ChatRoomUtil$TextUsage.Default) {
                        messageText = context.getString(R.string.ANIMATION);
                    } else {
                        messageText = pickByUsage(usage, context.getString(R.string.SB_HAS_SHARED_ANIMATION, name), defaultText);
                    }
                    break;
                case sticker:
                    if (usage == ChatRoomUtil$TextUsage.Default) {
                        messageText = context.getString(R.string.STICKER);
                    } else {
                        messageText = pickByUsage(usage, context.getString(R.string.SB_HAS_SHARED_STICKER, name), defaultText);
                    }
                    break;
                case file:
                    if (usage == ChatRoomUtil$TextUsage.Default) {
                        messageText = context.getString(R.string.file);
                    } else {
                        messageText = pickByUsage(usage, context.getString(R.string.notification_file_content, name), defaultText);
                    }
                    break;
                case voice_sticker:
                    if (usage == ChatRoomUtil$TextUsage.Default) {
                        messageText = context.getString(R.string.AUDIO_EFFECT);
                    } else {
                        messageText = pickByUsage(usage, context.getString(R.string.notification_audio_effect_content, name), defaultText);
                    }
                    break;
                case location:
                    if (usage == ChatRoomUtil$TextUsage.Default) {
                        messageText = context.getString(R.string.cht_ss_location);
                    } else {
                        // Location and zalnomex reuse one generic sentence, filled with the
                        // sender's name and the type label.
                        messageText = pickByUsage(usage, context.getString(R.string.generic_shared_message, name, context.getString(R.string.cht_ss_location)), defaultText);
                    }
                    break;
                case zalnomex:
                    if (usage == ChatRoomUtil$TextUsage.Default) {
                        messageText = context.getString(R.string.content_title_zalnomex);
                    } else {
                        messageText = pickByUsage(usage, context.getString(R.string.generic_shared_message, name, context.getString(R.string.content_title_zalnomex)), defaultText);
                    }
                    break;
            }
        } else {
            messageText = null;
        }

        // Covers both the null-context branch and any case that produced null, so callers get
        // defaultText, which may itself be null.
        if (messageText == null) {
            messageText = defaultText;
        }

        return messageText;
    }

    /**
     * Only Notification gets the composed message, and every other usage gets defaultMessage.
     * Callers reach this only for non-Default usage, so in practice HiddenBodyNotification yields
     * defaultMessage.
     */
    private static String pickByUsage(@NonNull ChatRoomUtil$TextUsage expectedUsage, String message, String defaultMessage) {
        return expectedUsage == ChatRoomUtil$TextUsage.Notification ? message : defaultMessage;
    }

    private static ChatRoomUtil$UploadConfig getUploadConfig() {
        if (uploadConfig == null) {
            uploadConfig = new ChatRoomUtil$UploadConfig(ApplicationClass.getInstance());
        }
        return uploadConfig;
    }

    /**
     * Bounds the decoded image to getImageLargeDim() on both sides. Returns null when the file is
     * missing or is not a regular file, or when decoding throws.
     */
    public static Bitmap loadScaledBitmap(@Nullable File imageFile, boolean notification) {
        Bitmap bitmap = null;
        ChatRoomUtil$UploadConfig config = getUploadConfig();
        if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
            try {
                final int size = config.getImageLargeDim();
                bitmap = ImageUtils.loadScaledBitmap(imageFile.getAbsolutePath(), size, size);
            } catch (Exception e) {
                Log.error(e.toString(), e);
            }
        }
        return bitmap;
    }

    public static Bitmap loadScaledBitmap(File file) {
        return loadScaledBitmap(file, false);
    }

    /**
     * Ephemeral media use the ephemeral bounds and are never blurred. Otherwise isSmallThumbnail
     * picks the small bounds and the result is blurred through ImageHelper.fastBlur. The input
     * bitmap is not recycled here, and any exception is logged and yields null.
     */
    public static Bitmap scaleBitmapForUpload(@Nullable Bitmap bitmap, boolean isEphemeral, boolean isSmallThumbnail) {
        Bitmap thumbnailBitmap = null;
        ChatRoomUtil$UploadConfig config = getUploadConfig();
        if (bitmap != null) {
            try {
                if (isEphemeral) {
                    thumbnailBitmap = TransferImageUtils.createThumbnail(bitmap,
                            config.getEphemeralThumbnailLargeDim(),
                            config.getEphemeralThumbnailSmallDim(),
                            0);
                } else {
                    thumbnailBitmap = TransferImageUtils.createThumbnail(bitmap,
                            isSmallThumbnail ? config.getImageSmallThumbnailLargeDim() : config.getImageThumbnailLargeDim(),
                            isSmallThumbnail ? config.getImageSmallThumbnailSmallDim() : config.getImageThumbnailSmallDim(),
                            0);
                    if (isSmallThumbnail && thumbnailBitmap != null) {
                        Bitmap blurredBitmap = ImageHelper.fastBlur(thumbnailBitmap, 2);
                        if (blurredBitmap != null) {
                            // The unblurred thumbnail is recycled only when blurring produced a
                            // replacement, so a failed blur still returns the sharp thumbnail.
                            thumbnailBitmap.recycle();
                            thumbnailBitmap = blurredBitmap;
                        }
                    }
                }
            } catch (Exception e) {
                Log.error(e.toString(), e);
            }
        }
        return thumbnailBitmap;
    }

    /**
     * Decodes straight from the bytes into the ephemeral bounds; null bytes give null without
     * calling the decoder.
     */
    public static Bitmap scaleBytesForUpload(@Nullable byte[] mediaObjectBytes) {
        Bitmap bitmap = null;
        ChatRoomUtil$UploadConfig config = getUploadConfig();
        if (mediaObjectBytes != null) {
            bitmap = ImageHelper.decodeBytesScaled(
                    mediaObjectBytes,
                    config.getEphemeralThumbnailLargeDim(),
                    config.getEphemeralThumbnailSmallDim(),
                    2);
        }
        return bitmap;
    }

    public static File saveBitmapToFile(@Nullable Bitmap bitmap) {
        return saveBitmapToFile(bitmap, null);
    }

    /**
     * With no destination, the bitmap goes to a new timestamp-named .jpeg in image storage at
     * quality 100. Returns null when writing fails. When bitmap is null it returns destFile
     * unchanged, which is null for the one-argument overload.
     */
    private static File saveBitmapToFile(@Nullable Bitmap bitmap, @Nullable File destFile) {
        if (bitmap != null) {
            File tempFile = destFile;
            if (tempFile == null) {
                final String fileName = FileManager.createTimestamp() + ".jpeg";
                tempFile = new File(FileUtil.getImageStorage(), fileName);
            }
            final String filePath = tempFile.getAbsolutePath();
            try {
                FileUtil.saveBitmapAsJpeg(filePath, bitmap, 100);
            } catch (Exception e) {
                tempFile = null;
                Log.error(e.toString(), e);
            }
            return tempFile;
        }
        return destFile;
    }

    /**
     * Works like the non-ephemeral branch of scaleBitmapForUpload but uses the video thumbnail
     * bounds; UploadVideoInfo calls it with isSmallImage true.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, boolean isSmallImage) {
        Bitmap thumbnailBitmap = null;
        ChatRoomUtil$UploadConfig config = getUploadConfig();
        if (bitmap != null) {
            try {
                thumbnailBitmap = TransferImageUtils.createThumbnail(bitmap,
                        isSmallImage ? config.getVideoSmallThumbnailLargeDim() : config.getVideoThumbnailLargeDim(),
                        isSmallImage ? config.getVideoSmallThumbnailSmallDim() : config.getVideoThumbnailSmallDim(),
                        0);
                if (isSmallImage && thumbnailBitmap != null) {
                    Bitmap blurredBitmap = ImageHelper.fastBlur(thumbnailBitmap, 2);
                    if (blurredBitmap != null) {
                        thumbnailBitmap.recycle();
                        thumbnailBitmap = blurredBitmap;
                    }
                }
            } catch (Exception e) {
                Log.error(e.toString(), e);
            }
        }
        return thumbnailBitmap;
    }

    /**
     * Runs the whole preparation on the calling thread, including compression and, before API 17,
     * up to a minute of polling, so the caller blocks until it ends. Returns null for a null
     * context or URI, and whenever preparation did not complete.
     */
    public static ChatRoomUtil$UploadVideoInfo prepareVideoUpload(Context context, Uri videoUri, boolean compressVideo, VideoCameraHelper.VideoCompressionCallback compressionCallback, VideoCameraHelper.FutureListener futureListener) {
        ChatRoomUtil$UploadVideoInfo videoInfo = null;
        if (context != null && videoUri != null) {
            videoInfo = new ChatRoomUtil$UploadVideoInfo();
            // The callbacks must be in place before prepare, because loadVideoInfo hands them to
            // the compresser during that call.
            if (compressionCallback != null) {
                videoInfo.setCompressionCallback(compressionCallback);
            }
            if (futureListener != null) {
                videoInfo.setFutureListener(futureListener);
            }
            videoInfo.prepare(context, videoUri, compressVideo);
            if (!videoInfo.isReady()) {
                videoInfo = null;
            }
        }
        return videoInfo;
    }

    public static void shareImageFromUri(Context context, Uri imageUri, boolean isEphemeral, PrepareImageShareTask.EventListener eventListener) {
        PrepareImageShareTask imageShareTask = new PrepareImageShareTask(context, imageUri, isEphemeral, eventListener);
        // THREAD_POOL_EXECUTOR lets several share tasks run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        imageShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void shareImageFromFile(Context context, File imageFile, boolean isEphemeral, PrepareImageShareTask.EventListener eventListener) {
        PrepareImageShareTask imageShareTask = new PrepareImageShareTask(context, imageFile, isEphemeral, eventListener);
        imageShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unlike the share helpers, the room preparation tasks are launched with start() rather than
     * on an AsyncTask executor.
     */
    public static void prepareCameraImage(MediaObject mediaObject, PrepareMediaTask.EventListener eventListener) {
        final File imageFile = new File(mediaObject.getPath());
        final PrepareRoomCameraImageTask preparationTask = new PrepareRoomCameraImageTask(imageFile, eventListener);
        preparationTask.start();
    }

    public static void prepareEphemeralMedia(File mediaFile, PrepareMediaTask.EventListener eventListener) {
        final PrepareRoomEphemeralTask preparationTask = new PrepareRoomEphemeralTask(mediaFile, eventListener);
        preparationTask.start();
    }

    public static void prepareRoomVideo(MediaObject mediaObject, PrepareMediaTask.EventListener eventListener) {
        final File videoFile = new File(mediaObject.getPath());
        final PrepareRoomVideoTask preparationTask = new PrepareRoomVideoTask(videoFile, eventListener);
        preparationTask.start();
    }

    public static void shareVideoFromUri(Context context, Uri videoUri, boolean isEphemeral, PrepareVideoShareTask.EventListener eventListener) {
        PrepareVideoShareTask videoShareTask = new PrepareVideoShareTask(context, videoUri, isEphemeral, eventListener);
        videoShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void shareFile(Context context, Uri fileUri, PrepareFileShareTask.EventListener eventListener) {
        PrepareFileShareTask shareTask = new PrepareFileShareTask(context, fileUri, eventListener);
        shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void shareYouTube(Context context, String youTubeUrl, PrepareYouTubeShareTask.EventListener eventListener) {
        PrepareYouTubeShareTask shareTask = new PrepareYouTubeShareTask(context, youTubeUrl, eventListener);
        shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static String getNotificationText(Context context, String displayName, ElvavoMessage message, String defaultText, boolean previewEnabled) {
        // When preview is disabled, every non-group-event message falls back to defaultText; -1
        // disables trimming.
        ChatRoomUtil$TextUsage usage = NotificationsPrefStore.isPreviewEnabled(previewEnabled) ? ChatRoomUtil$TextUsage.Notification : ChatRoomUtil$TextUsage.HiddenBodyNotification;
        return resolveRoomStateText(context, message.getSender().getJid(), displayName, message.getBody(), message.getContentType(), message.getDate().getTime(), usage, defaultText, -1);
    }

    /**
     * Starts from the peer's display name, or the admin box title for a team channel. A group
     * message uses the room's name instead, but keeps the peer-based title if the room cannot be
     * found.
     */
    public static String getChatTitle(ElvavoMessage message) {
        final ElvavoChatMember peer = message.getPeer();
        String title = ChatConstant.isTeamChannel(peer.getJid()) ? ApplicationClass.getInstance().getString(R.string.ADMINBOX_TITLE) : peer.getCurrentUserDisplayName();
        if (message.getChatType() == ElvavoChatType.GROUP) {
            final ElvavoChatRoom chatRoom = ElvavoChatRoom.getRoomById(message.getRoomKey());
            if (chatRoom != null) {
                title = chatRoom.getDisplayName();
            }
        }
        return title;
    }

    /**
     * Unlike getChatTitle, this ignores group rooms and names only the sending peer; a missing
     * peer gives the UNKNOWN string.
     */
    public static String getSenderName(ElvavoMessage message) {
        final ElvavoChatMember member = message.getPeer();
        if (member == null) {
            return StringUtil.getStringRes(R.string.UNKNOWN);
        }
        String name =
                ChatConstant.isTeamChannel(member.getJid()) ?
                        ApplicationClass.getInstance().getString(R.string.ADMINBOX_TITLE) :
                        member.getCurrentUserDisplayName();
        return name;
    }

    public static boolean isSmsNumber(String userId) {
        // Case-sensitive substring test, so "sms" in the id does not match.
        return userId.contains("SMS");
    }

    /**
     * Returns the contact URI itself, not the photo URI, and only when the photo sub-path can be
     * opened; otherwise it returns null.
     */
    public static String getContactPhotoUri(long contactId) {
        String contactPhotoUri;
        Uri contactUri = NativeContactHelper.getContactUri(contactId);
        if (contactUri == null) {
            return null;
        }
        contactPhotoUri = contactUri.toString();
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        boolean contactPhotoUriAvailable = false;
        try {
            InputStream stream = ApplicationClass.getInstance().getContentResolver().openInputStream(photoUri);
            stream.close();
            contactPhotoUriAvailable = true;
        } catch (FileNotFoundException ex) {
            Log.debug(ex.getLocalizedMessage());
        } catch (IOException ex) {
            Log.debug(ex.getLocalizedMessage());
            // the photo could be opened, only closing the stream failed
            contactPhotoUriAvailable = true;
        } catch (SecurityException ex) {
            Log.debug(ex.getLocalizedMessage());
        }
        if (!contactPhotoUriAvailable) {
            contactPhotoUri = null;
        }
        return contactPhotoUri;
    }

    /**
     * Checks run in order. No cached info shows loading, online always shows online, fetchOnly
     * shows loading for every other state, never-seen shows the hidden text, and a known date is
     * formatted. If none applies, such as a non-online state without a date, an empty string is
     * returned.
     */
    public static @Nullable
    String getLastSeenText(@NonNull Context context, @NonNull String userToken, boolean fetchOnly) {
        String result = "";

        final LastSeenListener.LastSeenInfo seenInfo = LastSeenListener.getLastSeenInfo(userToken);
        if (seenInfo == null) {
            result = context.getString(R.string.ss_loading);
        } else if (seenInfo.getState() == ElvavoPresenceManager.LastSeenCallback.LastSeenState.ONLINE) {
            result = context.getString(R.string.ss_online);
        } else if (fetchOnly) {
            result = context.getString(R.string.ss_loading);
        } else if (seenInfo.getState() == ElvavoPresenceManager.LastSeenCallback.LastSeenState.NEVER_SEEN) {
            return context.getString(R.string.ss_last_seen_title, context.getString(R.string.last_seen_hidden));
        } else if (seenInfo.getLastSeenDate() != null) {
            result = DateUtil.formatLastSeen(seenInfo.getLastSeenDate(), context);
        }

        return result;
    }

    public static void showClearHistoryDialog(Context context, String chatMember, DialogInterface.OnClickListener dialogClickListener) {
        ElvavoDialogFactory.getInstance().buildWithIconRes(
                context,
                context.getString(R.string.clear_chat_history),
                context.getString(R.string.clear_chat_dialogue, chatMember),
                0)
                .setPositiveButton(R.string.CLEAR_ALL, dialogClickListener)
                .setNegativeButton(R.string.CANCEL, null)
                .create()
                .show();
    }

    public static void showBlockUserDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        ElvavoDialogFactory.getInstance().buildFromResIdsWithIcon(
                context,
                R.string.wispi,
                R.string.block_user_confirm,
                0)
                .setPositiveButton(context.getString(R.string.PHONENUMBER_APPROVE), onClickListener)
                .setNegativeButton(R.string.CANCEL, null)
                .create()
                .show();
    }

    public static Dialog showUnblockUserDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder unblock = ElvavoDialogFactory.getInstance().buildFromResIdsWithIcon(
                context,
                R.string.wispi,
                R.string.unblock_user_confirm,
                0);
        // Wraps the caller's listener so the dialog is dismissed after it runs. The shown dialog
        // is returned so callers can dismiss it themselves.
        unblock.setPositiveButton(R.string.ALERT_POPUP_OK, (dialog, which) -> {
            onClickListener.onClick(dialog, which);
            dialog.dismiss();
        });
        unblock.setNegativeButton(R.string.CANCEL, null);
        return unblock.show();
    }

    public static void showReportUserDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        ElvavoDialogFactory.getInstance().buildFromResIdsWithIcon(
                context,
                R.string.Report_user_chatroom,
                R.string.Report_user_confirmation_box,
                0)
                .setPositiveButton(context.getString(R.string.PHONENUMBER_APPROVE), onClickListener)
                .setNegativeButton(R.string.CANCEL, null)
                .create()
                .show();
    }

    /**
     * Sends only when the channel exists and is connected; otherwise it returns without calling
     * the callback.
     */
    public static void setUserBlocked(String userToken, boolean isToBlock, ElvavoIQCallback callback) {
        ElvavoChannel channel = ElvavoConnectImpl.getInstance().getChannel();
        if (channel != null && channel.isConnected()) {
            ElvavoBlockIQ blockIQ;
            if (isToBlock) {
                blockIQ = ElvavoBlockIQ.createBlock();
            } else {
                blockIQ = ElvavoBlockIQ.createUnblock();
            }
            blockIQ.addJid(userToken);
            channel.sendIQ(blockIQ, callback);
        }
    }

    public static void sendMassMarketRequest(String userToken) {
        final ElvavoConnectMassMarket connectMassMarket = ElvavoConnectImpl.getInstance().asMassMarket();
        if (connectMassMarket != null) {
            // The token is split into its name and server parts; with no mass-market connection,
            // no request is sent.
            connectMassMarket.removeRecommendation(ElvavoStringUtils.parseName(userToken), ElvavoStringUtils.parseServer(userToken), null);
        }
    }

    /**
     * Group rooms are left only while connected; otherwise nothing is sent and the callback is
     * never called. Other chat types are deleted locally and report success at once. The message
     * count is refreshed right after, in every case.
     */
    public static void leaveRoom(ElvavoChatRoom chatRoom, ElvavoChatType chatType, ElvavoChatRoom$Callback callback) {
        final IElvavoConnect connect = ElvavoConnectImpl.getInstance();

        if (chatType == ElvavoChatType.GROUP) {
            if (connect != null && connect.isConnected()) {
                // Group rooms must be ElvavoMUC instances, or this cast throws.
                final ElvavoMUC muc = (ElvavoMUC) chatRoom;
                muc.leaveRoom(callback);
            }

        } else {
            ElvavoChatRoom.deleteRoom(chatRoom.getRoomId());
            callback.onSuccess();
        }
        ApplicationClass.getInstance().refreshMessageCount();
    }

    /**
     * Returns true for an empty list. Any incoming message, or an outgoing one at least
     * ACTION_TIMEOUT_MILLIS old, makes it false. With a timeout of T, a message exactly T ms old
     * already fails.
     */
    public static boolean allOutgoingSentRecently(List<RoomStateMessage> stateMessages) {
        final long now = System.currentTimeMillis();
        for (final RoomStateMessage message : stateMessages) {
            if (!IM800Message.MessageDirection.OUTGOING.equals(message.direction) ||
                    (now - message.date >= ElvavoChatRoom.ACTION_TIMEOUT_MILLIS)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only embedded resources with a non-empty packageId get a store link, and the id becomes the
     * itemid query value.
     */
    public static String getStoreLink(RoomStateMessage stateMessage) {
        final RoomMediaInfo mediaInfo = stateMessage.getMediaInfo();
        if (mediaInfo != null && mediaInfo.mediaData instanceof EmbeddedResource &&
                !TextUtils.isEmpty(((EmbeddedResource) mediaInfo.mediaData).packageId)) {
            return "inapp://store/store_detail/?itemid=" + ((EmbeddedResource) mediaInfo.mediaData).packageId;
        }
        return null;
    }

    public static void showClearRoomDialog(Context context, ElvavoChatRoom chatRoom) {
        final AlertDialog.Builder dialog = ElvavoDialogFactory.getInstance().buildWithIconRes(
                context,
                context.getString(R.string.clear_chat_history),
                context.getString(R.string.clear_chat_dialogue, chatRoom.getDisplayName()),
                0);
        // Clearing runs on the service executor, off the click thread, and RoomClearedEvent is
        // posted only after the deletion returns.
        dialog.setPositiveButton(R.string.CLEAR_ALL, (dialogInterface, i) -> ElvavoServiceExecutor.submit(() -> {
            clearRoomMessages(chatRoom);
            RxEventBus.getInstance().post(new RoomClearedEvent(chatRoom.getRoomId()));
        }));
        dialog.setNegativeButton(R.string.CANCEL, null);
        dialog.create().show();
    }

    public static void clearRoomMessages(ElvavoChatRoom chatRoom) {
        // Deletes everything in the room dated up to now except messages still processing or
        // delivering, so in-flight outgoing messages survive. Statuses are matched by enum name.
        final String statement = "roomId=? AND date<=? AND status<>? AND status<>?";
        final String[] arguments = new String[]{
            chatRoom.getRoomId(),
            String.valueOf(System.currentTimeMillis()),
            IM800Message.MessageStatus.OUTGOING_PROCESSING.name(),
            IM800Message.MessageStatus.OUTGOING_DELIVERING.name()};

        chatRoom.deleteMessages(statement, arguments);
    }

    /**
     * The options of a message bubble's action dialog, each standing for one action id of
     * getMessageActions and labelled as getActionLabel labels it.
     */
    public enum ChatBubbleOption {
        /**
         * Each constant carries the id getMessageActions emits for it; ids 9 and 10 have no
         * constant.
         */
        Reply(0), Copy(1), Retry(2), Forward(3), Delete(4), Store(5), Credit(6), Edit(7), Save(8);

        private final int action;

        ChatBubbleOption(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }

        public String getLabel(Context context) {
            // The save label does not depend on the file here: it is the generic one.
            return context.getString(getActionLabel(action, null));
        }

        /**
         * Linear search over the constants; ids with no option, such as 9 and 10, return null.
         */
        static ChatBubbleOption fromAction(int action) {
            for (ChatBubbleOption option : values()) {
                if (option.action == action) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * The bubble options of a stored message, in getMessageActions order. Actions without a
     * bubble option (share, copy link) are left out, and so is Edit for a forwarded post.
     */
    public static List<ChatBubbleOption> getBubbleOptions(DBChatMessageView messageView, boolean isForwardPost) {
        final List<ChatBubbleOption> options = Lists.newArrayList();
        // enabled is always true here, so retry, reply, copy, credit and store are all considered.
        for (int action : getMessageActions(RoomStateMessage.fromChatMessageView(messageView), true)) {
            ChatBubbleOption option = ChatBubbleOption.fromAction(action);
            if (option != null && !(isForwardPost && option == ChatBubbleOption.Edit)) {
                options.add(option);
            }
        }
        return options;
    }

    // Action ids are the ones resolved to labels by getActionLabel
    public static List<Integer> getMessageActions(RoomStateMessage message, boolean enabled) {
        // Ids are appended in check order, not numeric order: retry 2, reply 0, copy 1, credit 6,
        // save 8, share 9, store 5, forward 3, delete 4, edit 7, copy link 10. For an incoming
        // normal text without a store link, the result is [0, 1, 3, 4].
        final List<Integer> result = Lists.newArrayList();

        final IM800Message.MessageStatus status = message.status;
        final IM800Message.MessageContentType contentType = message.contentType;

        // In some cases, we have no options
        if (contentType == IM800Message.MessageContentType.sms && status == IM800Message.MessageStatus.OUTGOING_DELIVERING) {
            // An outgoing SMS still delivering gets an empty list, so not even delete is offered.
            return result;
        }

        // With enabled false, retry, reply, copy, credit and store are skipped, leaving only save,
        // share, forward, delete, edit and copy link.
        if (enabled) {
            if (message.direction == IM800Message.MessageDirection.OUTGOING && status == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED) {
                // Failed ephemeral messages are never offered a retry.
                if (IM800Message.MessageContentType.ephemeral != contentType) {
                    result.add(2);
                }
            }

            // canReply also refuses failed messages, so a failed outgoing text gets retry but not
            // reply.
            if (canReply(message)) {
                result.add(0);
            }

            // Copy is limited to the text-like types normal, json and sms.
            if (contentType == IM800Message.MessageContentType.normal || contentType == IM800Message.MessageContentType.json || contentType == IM800Message.MessageContentType.sms) {
                result.add(1);
            }

            if (contentType == IM800Message.MessageContentType.sms) {
                // Credit is offered only on SMS messages, next to copy.
                result.add(6);
            }
        }

        // Messages still processing or delivering get no save or share action.
        if (status != IM800Message.MessageStatus.OUTGOING_DELIVERING && status != IM800Message.MessageStatus.OUTGOING_PROCESSING) {
            final String filePath = message.getMediaInfo().localPath;

            if (canPreviewMedia(contentType, filePath)) {
                result.add(8);
            }

            final RoomMediaInfo mediaInfo = message.getMediaInfo();
            // Audio files get the save action even when canPreviewMedia rejected them; the
            // contains check keeps 8 from being added twice.
            if (!result.contains(8) && mediaInfo != null && contentType == IM800Message.MessageContentType.file && FileUtil.FileType.Audio == mediaInfo.fileType) {
                result.add(8);
            }

            if (canSaveMedia(contentType, filePath)) {
                result.add(9);
            }
        }

        if (enabled) {
            if (!TextUtils.isEmpty(getStoreLink(message))) {
                result.add(5);
            }
        }

        // Forward, delete, edit and copy link are decided without regard to enabled.
        if (canForward(message)) {
            result.add(3);
        }

        if (status != IM800Message.MessageStatus.OUTGOING_DELIVERING && status != IM800Message.MessageStatus.OUTGOING_PROCESSING) {
            // Delete follows the same in-flight rule as save and share: a message still processing
            // or delivering cannot be deleted.
            result.add(4);
        }

        // Edit needs a recent image, video or normal message in one of the received or displayed
        // statuses that was not itself forwarded.
        if (isWithinEditWindow(status, message.date, contentType) && !message.hasForwardInfo()) {
            result.add(7);
        }

        // Copy link appears only for zalnomex messages, and only while the debug preference is on.
        if (contentType == IM800Message.MessageContentType.zalnomex && PrefStore.getBoolean2("com.elvavo.setting.debug.zalnomex.msg_url_enabled", false)) {
            result.add(10);
        }

        return result;
    }

    /**
     * Zalnomex needs only a network connection. The other types need a non-empty local path. &&
     * binds tighter than ||, so the zalnomex check is one whole alternative.
     */
    public static boolean canPreviewMedia(IM800Message.MessageContentType contentType, String filePath) {
        return contentType == IM800Message.MessageContentType.zalnomex && ElvavoNetworkUtil.isNetworkConnected() ||
                !TextUtils.isEmpty(filePath) && (contentType == IM800Message.MessageContentType.video || contentType == IM800Message.MessageContentType.image || contentType == IM800Message.MessageContentType.file && MediaUtils.isMediaFile(filePath));
    }

    /**
     * Only file messages whose path MediaUtils accepts as media can be shared; images and videos
     * get only the save action.
     */
    public static boolean canSaveMedia(IM800Message.MessageContentType contentType, String filePath) {
        return !TextUtils.isEmpty(filePath) && contentType == IM800Message.MessageContentType.file && MediaUtils.isMediaFile(filePath);
    }

    /**
     * Only OUTGOING_CLIENT_DISPLAYED, OUTGOING_SERVER_RECEIVED and OUTGOING_CLIENT_RECEIVED
     * qualify, and every other status returns false. Within them, only image, video and normal
     * messages can be edited.
     */
    private static boolean isWithinEditWindow(IM800Message.MessageStatus status, long timeStamp, IM800Message.MessageContentType type) {
        switch (status) {
            case OUTGOING_CLIENT_DISPLAYED:
            case OUTGOING_SERVER_RECEIVED:
            case OUTGOING_CLIENT_RECEIVED:
                // The window is half-open: with a timeout of T, a message sent at time 0 is
                // editable until T-1 ms and no longer at T.
                if (timeStamp + ElvavoChatRoom.ACTION_TIMEOUT_MILLIS <= System.currentTimeMillis()) {
                    return false;
                } else {
                    switch (type) {
                        case image:
                        case video:
                        case normal:
                            return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Returns 0, meaning no icon, for statuses not listed, such as incoming ones. forListAdapter
     * only switches between the list and bubble variants of the sent and green tick drawables.
     */
    public static int getTickIcon(IM800Message.MessageStatus status, boolean userDisplayedMessage, boolean forListAdapter) {
        int icon = 0;
        final boolean isGreyTick = PrefStore.getBoolean2("com.elvavo.setting.grey_tick", false);

        switch (status) {
            case OUTGOING_PROCESSING:
            case OUTGOING_DELIVERING:
                icon = R.drawable.bubble_status_loading;
                break;
            case OUTGOING_DELIVERED:
                // With the grey-tick preference on, a delivered message stays grey even when the
                // user displayed it.
                if (isGreyTick) {
                    icon = R.drawable.bubble_tick_gray;
                    break;
                }
                // not grey: handled like a server-received message
            case OUTGOING_SERVER_RECEIVED:
                // For server-received messages, userDisplayedMessage takes precedence over the
                // grey preference, so a displayed message shows the sent icon.
                if (userDisplayedMessage) {
                    icon = getSentBubbleDrawable(forListAdapter);
                } else if (isGreyTick) {
                    icon = R.drawable.bubble_tick_gray;
                } else {
                    icon = getTickBubbleDrawable(forListAdapter);
                }
                break;
            case OUTGOING_CLIENT_RECEIVED:
                icon = getTickBubbleDrawable(forListAdapter);
                break;
            case OUTGOING_CLIENT_DISPLAYED:
                icon = getSentBubbleDrawable(forListAdapter);
                break;
            case OUTGOING_DELIVERY_FAILED:
            case INVALID:
                icon = R.drawable.chat_error;
                break;
        }

        return icon;
    }

    private static int getSentBubbleDrawable(boolean forListAdapter) {
        return forListAdapter ? R.drawable.bubble_status_sent_list_adapter : R.drawable.bubble_status_sent;
    }

    private static int getTickBubbleDrawable(boolean forListAdapter) {
        return forListAdapter ? R.drawable.bubble_tick_green_list_adapter : R.drawable.bubble_tick_green;
    }

    /**
     * Ignores the grey-tick preference. Server-received and delivered messages show a double tick
     * once the user displayed them and a single tick before; unlisted statuses give 0.
     */
    public static int getDoubleTickIcon(IM800Message.MessageStatus status, boolean userDisplayedMessage) {
        int drawable;
        switch (status) {
            case OUTGOING_PROCESSING:
            case OUTGOING_DELIVERING:
                drawable = R.drawable.bubble_clock_white;
                break;
            case OUTGOING_SERVER_RECEIVED:
            case OUTGOING_DELIVERED:
                drawable = userDisplayedMessage ? R.drawable.bubble_double_tick_white : R.drawable.bubble_tick_white;
                break;
            case OUTGOING_CLIENT_RECEIVED:
                drawable = R.drawable.bubble_tick_white;
                break;
            case OUTGOING_CLIENT_DISPLAYED:
                drawable = R.drawable.bubble_double_tick_white;
                break;
            case OUTGOING_DELIVERY_FAILED:
            case INVALID:
                drawable = R.drawable.chat_error;
                break;
            default:
                drawable = 0;
        }
        return drawable;
    }

    /**
     * Maps ids from getMessageActions to string resources, and any other id throws
     * UnsupportedOperationException. path matters only for id 8.
     */
    public static int getActionLabel(int action, String path) {
        switch (action) {
            case 1:
                return R.string.MESSAGE_POPUP_COPY;
            case 0:
                return R.string.ss_reply;
            case 3:
                return R.string.ss_forward;
            case 2:
                return R.string.Retry;
            case 4:
                return R.string.DELETE;
            case 5:
                return R.string.STORE_SHORTCUT;
            case 8:
                return getSaveActionLabel(path);
            case 6:
                return R.string.account_buy_credit;
            case 7:
                return R.string.EDIT;
            case 9:
                return R.string.default_maaiime_share;
            case 10:
                return R.string.channel_copy_link;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * An empty path gives the gallery label; otherwise the guessed MIME type is classified, and
     * only audio gets the music label.
     */
    public static int getSaveActionLabel(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return R.string.save_to_gallery;
        }

        IM800Message.MessageContentType mimeType = FileClassificationProvider.ClassificationMimeType.fromMimeType(FileUtil.guessMimeType(filePath));
        switch (mimeType) {
            case audio:
                return R.string.save_to_music;
            default:
                return R.string.save_to_gallery;
        }
    }

    /**
     * Only the three incoming statuses are gray; every other status is green.
     */
    public static int getTimestampColor(IM800Message.MessageStatus status) {
        int colorId;
        switch (status) {
            case INCOMING_READ:
            case INCOMING_UNREAD:
            case INCOMING_INVALID:
                colorId = R.color.bubble_timestamp_gray_text_color;
                break;
            default:
                colorId = R.color.bubble_timestamp_green_text_color;
        }
        return colorId;
    }

    /**
     * Files share the image icon; types without an icon, such as normal text, give 0.
     */
    public static @DrawableRes
    int getThumbnailIcon(@NonNull IM800Message.MessageContentType contentType) {
        @DrawableRes int iconId;
        switch (contentType) {
            case image:
            case ephemeral:
            case file:
                iconId = R.drawable.chat_list_image_small;
                break;
            case audio:
                iconId = R.drawable.chat_list_audio_small;
                break;
            case video:
            case youku:
            case youtube:
                iconId = R.drawable.chat_list_attachment_video_small;
                break;
            case itunes:
                iconId = R.drawable.chat_list_music_small;
                break;
            default:
                iconId = 0;
        }
        return iconId;
    }

    /**
     * Every chat type other than SMS and SYSTEM_TEAM counts as regular.
     */
    public static boolean isRegularChat(ElvavoChatType chatType) {
        switch (chatType) {
            case SMS:
            case SYSTEM_TEAM:
                return false;
            default:
                return true;
        }
    }

    /**
     * Ordinal 0 is escaped and stripped of its forward header. One case parses the body as a JSON
     * message and returns the first element's text, or an empty string when parsing gives null or
     * no elements; another returns the body unchanged. Any other ordinal throws
     * UnsupportedOperationException, so reordering or adding enum constants changes this mapping.
     */
    public static String getReplyTitle(Context context, IM800Message.MessageContentType contentType, String body) {
        // cases are ordinals of IM800Message.MessageContentType
        switch (contentType.ordinal()) {
            case 0:
                return ForwardPostInfo.stripHeader(ElvavoStringUtils.escapeSpecialChars(body));

            case 16:
                final ElvavoJsonMessage jsonMessage = ElvavoJsonMessageFactory.parseJson(body);
                if (jsonMessage == null) {
                    return "";
                }
                List<EmbeddedJsonElement> elements = jsonMessage.getContents();
                if (elements.isEmpty()) {
                    return "";
                }
                return elements.get(0).getMessage();

            case 12:
                return context.getString(R.string.reply_content_title_image);

            case 18:
                return context.getString(R.string.reply_content_title_video);

            case 19:
                return context.getString(R.string.reply_content_title_ephemeral);

            case 10:
            case 11:
            case 23:
                return context.getString(R.string.reply_content_title_sticker);

            case 17:
                return context.getString(R.string.reply_content_title_voice);

            case 20:
            case 21:
                return context.getString(R.string.reply_content_title_web_video);

            case 22:
                return context.getString(R.string.reply_content_title_itunes);

            case 14:
                return context.getString(R.string.unsupported_file_type);

            case 24:
                return context.getString(R.string.reply_content_title_sms);

            case 30:
                return context.getString(R.string.add_friends_settings_location);

            case 29:
                return context.getString(R.string.content_title_zalnomex);

            case 28:
                return body;

            default:
                throw new UnsupportedOperationException("Unknown Message Content Type!");
        }
    }

    public static String getEmptyReplyTitle(Context context, IM800Message.MessageContentType contentType) {
        switch (contentType) {
            case json:
                return null;
            default:
                return null;
        }
    }

    public static boolean isInAppContactsMessage(RoomMessage roomMessage) {
        return roomMessage.chatType == ElvavoChatType.SYSTEM_TEAM &&
                roomMessage.contentType == IM800Message.MessageContentType.json &&
                !TextUtils.isEmpty(roomMessage.content) &&
                roomMessage.content.contains("inapp://contacts");
    }

    /**
     * Ephemeral, JSON, SMS and group-joined messages cannot be replied to, and neither can any
     * failed message. Outgoing media then defer to getMediaOutgoingOverride, and everything else
     * can be replied to.
     */
    public static boolean canReply(RoomStateMessage message) {
        IM800Message.MessageContentType storedMessageType = message.contentType;
        if (storedMessageType == IM800Message.MessageContentType.ephemeral ||
                storedMessageType == IM800Message.MessageContentType.json ||
                storedMessageType == IM800Message.MessageContentType.sms ||
                storedMessageType == IM800Message.MessageContentType.groupchat_joined) {
            return false;
        }
        if (message.status == IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED) {
            return false;
        }

        Boolean mediaOverrideCheck = getMediaOutgoingOverride(message, storedMessageType);
        if (mediaOverrideCheck != null) return mediaOverrideCheck;

        return true;
    }

    /**
     * Gives a decision only for outgoing video, image, file or audio messages: true for four
     * statuses and false for the rest. null means no opinion, and callers then use their own
     * default.
     */
    private static Boolean getMediaOutgoingOverride(RoomStateMessage message, IM800Message.MessageContentType storedMessageType) {
        // outgoing media messages allow the action only in some statuses
        if ((storedMessageType == IM800Message.MessageContentType.video
                || storedMessageType == IM800Message.MessageContentType.image
                || storedMessageType == IM800Message.MessageContentType.file
                || storedMessageType == IM800Message.MessageContentType.audio)
                && message.direction == IM800Message.MessageDirection.OUTGOING
        ) {
            // cases are ordinals of IM800Message.MessageStatus
            switch (message.status.ordinal()) {
                case 5:
                case 7:
                case 8:
                case 10:
                    return true;
                default:
                    return false;
            }
        }
        return null;
    }

    /**
     * Unlike canReply, a failed status does not by itself block forwarding; only ephemeral, JSON
     * and unsupported types are refused before the media override.
     */
    private static boolean canForward(RoomStateMessage message) {
        IM800Message.MessageContentType storedMessageType = message.contentType;
        if (storedMessageType == IM800Message.MessageContentType.ephemeral
                || storedMessageType == IM800Message.MessageContentType.json
                || storedMessageType == IM800Message.MessageContentType.unsupport
        ) {
            return false;
        }

        final Boolean mediaOutgoingOverride = getMediaOutgoingOverride(message, storedMessageType);
        if (mediaOutgoingOverride != null) return mediaOutgoingOverride;

        return true;
    }

    /**
     * Everything except normal and json counts as an attachment, including group events and sms.
     */
    public static boolean isAttachmentType(IM800Message.MessageContentType contentType) {
        switch (contentType) {
            case normal:
            case json:
                return false;
        }
        return true;
    }

    /**
     * Saves on the service executor with a callback that ignores progress and result, so the
     * caller learns nothing of the outcome; a missing item or a non-media type is only logged.
     */
    @Deprecated
    public static void shareBubbleMedia(String messageId) {
        ElvavoServiceExecutor.submit(() -> {
            DBMediaItem mediaItem = ManagedObjectFactory$MediaItem.findByMessageId(messageId, new ManagedObjectContext());
            if (mediaItem != null) {
                final FileUtil.FileType fileType = MediaUtils.toFileType(mediaItem.getType());
                if (fileType != null) {
                    final FileUtil.FileCallback saveCb = new FileUtil.FileCallback() {
                        @Override
                        public void onProgress(int progress) {
                            // nothing - ignore
                        }

                        @Override
                        public void onResult(String result) {
                            // nothing - ignore
                        }
                    };
                    MediaUtils.saveMedia(fileType, mediaItem.getFileLocalPath(), saveCb);
                } else {
                    Log.error("bubble with messageId= " + messageId + " is not image or video");
                }
            } else {
                Log.error("bubble media item for messageId= " + messageId + " is null");
            }
        });
    }

    /**
     * Runs on the service executor. Images, video and audio are saved from localPath, GIFs are
     * downloaded from the embedded resource, and anything else is logged.
     */
    public static void loadBubbleMedia(@NonNull RoomStateMessage row, @NonNull FileUtil.FileCallback saveCb) {
        ElvavoServiceExecutor.submit(() -> {

            final String messageId = row.messageId;
            final RoomMediaInfo mediaInfo = row.getMediaInfo();
            if (mediaInfo != null) {
                final FileUtil.FileType fileType;
                // For file messages the type is read from the file itself, because a file message
                // may hold an image, video or audio; other rows derive it from their content type.
                if (row.contentType == IM800Message.MessageContentType.file && mediaInfo.localPath != null) {
                    fileType = FileUtil.getFileTypeOf(new File(mediaInfo.localPath));
                } else {
                    fileType = MediaUtils.toFileType(row.contentType);
                }

                if (fileType == null) {
                    Log.error("bubble with messageId= " + messageId + " is not image, video nor gif");
                } else {
                    switch (fileType) {
                        case Image:
                        case Video:
                        case Audio:
                            MediaUtils.saveMedia(fileType, mediaInfo.localPath, saveCb);
                            break;
                        case Gif:
                            // Assumes a GIF row carries an EmbeddedResource; any other mediaData
                            // makes this cast throw.
                            MediaUtils.downloadZalnomex((EmbeddedResource) mediaInfo.mediaData, saveCb);
                            break;
                        default:
                            Log.error("bubble with messageId= " + messageId + " is not media file");
                            break;
                    }
                }
            } else {
                Log.error("bubble with messageId= " + messageId + " has empty media info or localPath is null");
            }
        });
    }

    /**
     * ImmutableMap.of rejects null values, so a null URL, title or thumbnail throws
     * NullPointerException. The result is copied into a mutable HashMap.
     */
    public static HashMap<String, String> toVideoParams(@NonNull ShareWebVideoEvent event) {
        return Maps.newHashMap(ImmutableMap.of(
                "videoId", event.getUrl(),
                "videoName", event.getTitle(),
                "duration", String.valueOf(event.getDuration()),
                "thumbnail", event.getThumbnailUrl()
        ));
    }

    /**
     * Only the first artwork URL is sent.
     */
    public static HashMap<String, String> toMusicParams(@NonNull ShareWebMusicEvent event) {
        return Maps.newHashMap(ImmutableMap.of(
                "trackId", event.getTrackId(),
                "trackName", event.getTrackName(),
                "artistName", event.getArtistName(),
                "artworkUrl", event.getArtworkUrls().get(0),
                "previewUrl", event.getPreviewUrl()
        ));
    }

    public static HashMap<String, String> toGfyParams(@NonNull ShareGfyEvent event) {
        return Maps.newHashMap(ImmutableMap.of(
                "gfyId", event.getGfyId(),
                "gifUrl", event.getGfyUrl(),
                "gfyWidth", String.valueOf(event.getWidth()),
                "gfyHeight", String.valueOf(event.getHeight())
        ));
    }

    /**
     * Accepts only zalnomex messages and fails fast otherwise. Returns null when the JSON cannot be
     * parsed. A non-numeric width or height throws NumberFormatException, which is not caught
     * here.
     */
    public static ChatRoomUtil$ZalnomexMessageData parseZalnomexData(@NonNull RoomStateMessage stateMessage) {
        Preconditions.checkArgument(stateMessage.contentType == IM800Message.MessageContentType.zalnomex,
                "Wrong message type. expected - " + IM800Message.MessageContentType.zalnomex + ", received - " + stateMessage.contentType);

        ChatRoomUtil$ZalnomexMessageData result = null;

        try {
            final RoomMediaInfo mediaInfo = stateMessage.getMediaInfo();

            // The resource is serialized to JSON and its workingAttributes object is read; a
            // missing object or key throws JSONException and also ends in null.
            final JSONObject workingAttributes = new JSONObject(((EmbeddedResource) mediaInfo.mediaData).toJsonString()).getJSONObject("workingAttributes");

            String gifUrl = workingAttributes.getString("gifUrl");
            // Every occurrence of the zalnomex.com host is replaced with the domain configured in
            // preferences.
            gifUrl = gifUrl.contains("zalnomex.com") ?
                    gifUrl.replace("zalnomex.com", PrefStore.getZalnomexDomain()) :
                    gifUrl;

            // Width and height are stored as strings inside the JSON and parsed to ints, width
            // first.
            result = new ChatRoomUtil$ZalnomexMessageData(
                    workingAttributes.getString("gfyId"),
                    gifUrl,
                    new Pair<>(
                            Integer.parseInt(workingAttributes.getString("gfyWidth")),
                            Integer.parseInt(workingAttributes.getString("gfyHeight"))
                    )
            );
        } catch (JSONException e) {
            Log.error("Cannot parse zalnomex embedded resource", e);
        }

        return result;
    }

    /**
     * Covers the eight group chat event types, including groupchat_property, for which
     * buildMessageText makes no sentence.
     */
    public static boolean isGroupChatEvent(IM800Message.MessageContentType contentType) {
        switch (contentType) {
            case groupchat_property:
            case groupchat_image:
            case groupchat_subject:
            case groupchat_theme:
            case groupchat_joined:
            case groupchat_left:
            case groupchat_roles_admin:
            case groupchat_roles_member:
                return true;
        }
        return false;
    }

    /**
     * Checks run in order: sms content wins, then a team-channel participant, then the room id. A
     * non-empty room id without '@', such as "abc123", is GROUP; "user@host" or an empty id is
     * NATIVE.
     */
    public static ElvavoChatType getChatType(final DBChatMessageView messageView) {
        final ElvavoChatType chatType;

        if (messageView.getContentType() == IM800Message.MessageContentType.sms) {
            chatType = ElvavoChatType.SMS;
        } else if (ChatConstant.isTeamChannel(messageView.getChatParticipantId())) {
            chatType = ElvavoChatType.SYSTEM_TEAM;
        } else {
            final String participantId = messageView.getRoomId();
            if (!TextUtils.isEmpty(participantId) && !participantId.contains("@")) {
                chatType = ElvavoChatType.GROUP;
            } else {
                chatType = ElvavoChatType.NATIVE;
            }
        }

        return chatType;
    }
}
