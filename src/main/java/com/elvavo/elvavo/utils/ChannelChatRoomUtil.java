package com.elvavo.elvavo.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.m800.sdk.IM800Message;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ManagedObject;
import com.elvavo.elvavo.ui.channel.postload.PostData;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.ImageHelper;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChannelChatRoomUtil {

    private static final String logTag = ChannelChatRoomUtil.class.getSimpleName();

    /**
     * These role-change types make up the IN list of systemMessageQuery. Changing this array
     * changes which unread system messages load.
     */
    public static final IM800Message.MessageContentType channelContentTypes[] = new IM800Message.MessageContentType[]{
            IM800Message.MessageContentType.channel_roles_demote_admin,
            IM800Message.MessageContentType.channel_roles_promote_admin,
            IM800Message.MessageContentType.channel_roles_subscriber
    };

    /**
     * A null post falls through to defaultText.
     */
    public static String getPostPreviewText(Context context, DBChannelPostView post, int maxLength, String defaultText) {
        String content = null;
        IM800Message.MessageContentType contentType = null;
        if (post != null) {
            content = post.getContent();
            contentType = post.getContentType();
        }

        return getContentPreviewText(context, content, contentType, maxLength, defaultText);
    }

    /**
     * Returns defaultText when context or type is null, when normal content is null, or when the
     * type has no case below.
     */
    public static String getContentPreviewText(Context context, String content, IM800Message.MessageContentType contentType, int maxLength, String defaultText) {
        String previewText = null;

        if (context != null && contentType != null) {
            switch (contentType) {
                case normal:
                    if (content != null) {
                        // A maxLength of 0 or below turns truncation off.
                        if (maxLength > 0 && content.length() > maxLength) {
                            previewText = content.substring(0, maxLength - 1);
                        } else {
                            previewText = content;
                        }
                    }
                    break;
                case location:
                    previewText = context.getString(R.string.cht_ss_location);
                    break;
                case image:
                    previewText = context.getString(R.string.IMAGE);
                    break;
                // The video, youtube and youku types all share the VIDEO label.
                case video:
                case youtube:
                case youku:
                    previewText = context.getString(R.string.VIDEO);
                    break;
                case audio:
                    previewText = context.getString(R.string.AUDIO);
                    break;
                case itunes:
                    previewText = context.getString(R.string.MUSIC);
                    break;
                case sticker:
                    previewText = context.getString(R.string.STICKER);
                    break;
                case voice_sticker:
                    previewText = context.getString(R.string.AUDIO_EFFECT);
                    break;
                case animation:
                    previewText = context.getString(R.string.ANIMATION);
                    break;
            }
        }

        if (previewText == null) {
            previewText = defaultText;
        }

        return previewText;
    }

    /**
     * The caller must pass a non-null postData. Sources are tried in order: cached thumbnail of
     * the preview URL, local file, then cached full file from the file URL. The flag is true only
     * for that last source. Returns null when none is present.
     */
    public static Pair<String, Boolean> getThumbnailInfo(PostData postData) {
        if (!TextUtils.isEmpty(postData.getPreviewUrl())) {
            // The thumbnail is looked up under the preview URI's cache key with ".thumb" appended.
            String cacheKey = ElvavoImageUtil.getInstance().getUriCacheKey(Uri.parse(postData.getPreviewUrl())) + ".thumb";
            final File thumb = MediaCache.getInstance().getDiskFile(cacheKey);
            if (thumb != null) {
                return new Pair<>(FileUtil.toFileUrl(thumb), false);
            }
        }

        String localFileUrl = postData.getLocalFilePath();
        if (!TextUtils.isEmpty(localFileUrl) && new File(localFileUrl).exists()) {
            return new Pair<>(FileUtil.toFileUrlFromPath(localFileUrl), false);
        }

        Uri uri = getLocalFileUri(postData.getFileUrl());
        if (uri != null) {
            return new Pair<>(uri.toString(), true);
        }

        Log.error(logTag, "Embedded Data is empty! Request Thumbnail!");
        return null;
    }

    /**
     * Returns null for an empty URL, a missing cached file, or a path that is not a regular file.
     */
    public static Uri getLocalFileUri(String fileUrl) {
        File file = null;

        if (!TextUtils.isEmpty(fileUrl)) {
            file = ImageHelper.getCachedFile(fileUrl, ImageHelper.ImageCacheType.FULL);
        }

        return file != null && file.exists() && file.isFile() ? Uri.parse("file://" + file.getAbsolutePath()) : null;
    }

    public static String getChannelUri() {
        final Uri baseUri = Uri.parse(ElvavoCCC.getBaseUrl());
        return baseUri.getAuthority() + baseUri.getPath();
    }

    /**
     * Only unread posts from channels that are not muted and have a channel id.
     */
    private static final String postQuery = "SELECT  * FROM " + DBChannelPost.table +
            " WHERE readStatus = 0 AND channelId IN (" +
            "SELECT CHANNEL_ID FROM " + DBChannelChatRoom.table +
            " WHERE MUTE_MODE = 0 AND CHANNEL_ID NOT NULL)";

    public static List<DBChannelPost> loadUnreadPosts() {
        List<DBChannelPost> posts = new ArrayList<>();

        // Extract all unread posts
        Cursor cursor = null;
        try {
            cursor = ElvavoCursorFactory.rawQuery(postQuery, null);

            // A null cursor or no rows gives an empty list.
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                List<? extends ManagedObject> list = DBChannelPost.listFromCursor(DBChannelPost.table, cursor);

                for (ManagedObject item : list) {
                    final DBChannelPost channelPost = (DBChannelPost) item;
                    posts.add(channelPost);
                }
            }
        } finally {
            // Closes the cursor even if parsing throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return posts;
    }


    /**
     * Built once when the class loads. Each type's toString() goes in single quotes, joined by
     * commas, for example " 'channel_roles_demote_admin' , 'channel_roles_promote_admin' , ...".
     */
    private static String systemMessageQuery = "SELECT  * FROM " + DBChannelSystemMessage.table +
            " WHERE readStatus = 0 " +
            " AND contentType IN ( "
            + Joiner.on(",").join(Lists.transform(Lists.newArrayList(channelContentTypes), new Function<IM800Message.MessageContentType, String>() {
        @Override
        public String apply(IM800Message.MessageContentType input) {
            return " '" + input.toString() + "' ";
        }
    })) + " )";

    public static List<DBChannelSystemMessage> loadUnreadSystemMessages() {
        List<DBChannelSystemMessage> systemMessages = new ArrayList<>();

        // Extract all unread system messages
        Cursor cursor = null;
        try {
            cursor = ElvavoCursorFactory.rawQuery(systemMessageQuery, null);

            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                List<? extends ManagedObject> list = DBChannelSystemMessage.listFromCursor(DBChannelSystemMessage.table, cursor);

                for (ManagedObject item : list) {
                    final DBChannelSystemMessage channelSystemMessage = (DBChannelSystemMessage) item;
                    systemMessages.add(channelSystemMessage);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return systemMessages;
    }

    /**
     * Returns null without a preview URL. The key here has no ".thumb" suffix.
     */
    public static Bitmap getCachedBitmap(PostData post) {
        final String uri = post.getPreviewUrl();
        return uri == null ? null : MediaCache.getInstance().getFromDisk(ElvavoImageUtil.getInstance().getUriCacheKey(Uri.parse(uri)));
    }

    public static void sendPostMedia(PostData post, final FileUtil.FileCallback fileCallback) {

        // The work runs as a ElvavoServiceExecutor task, and the callback is called from that task.
        // onProgress(-1) signals failure.
        ElvavoServiceExecutor.submit(() -> {
            if (post != null) {
                FileUtil.FileType type = post.getFileType();
                if (type == null) {
                    Log.error(logTag, "channel bubble with channelId= " + post.getOwnerId() + " is not image, video or audio");
                    fileCallback.onProgress(-1); // ERROR
                    return;
                }

                // A local file is saved in preference to the cached bitmap. Only images fall back
                // to the cache.
                String filePath = post.getLocalFilePath();
                if (filePath != null) {
                    MediaUtils.saveMedia(type, filePath, fileCallback);
                    return;
                }

                if (type == FileUtil.FileType.Image) {
                    Bitmap bitmap = getCachedBitmap(post);
                    if (bitmap != null) {
                        MediaUtils.saveBitmap(bitmap, null, fileCallback);
                    } else {
                        Log.error(logTag, "no images in cache for channel bubble with id " + post.getOwnerId() + " found");
                        fileCallback.onProgress(-1); // ERROR
                    }
                }
            } else {
                Log.error(logTag, "chanelPostData is null");
                fileCallback.onProgress(-1); // ERROR
            }
        });
    }
}
