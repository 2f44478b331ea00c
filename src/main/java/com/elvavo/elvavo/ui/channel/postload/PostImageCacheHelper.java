package com.elvavo.elvavo.ui.channel.postload;

import android.net.Uri;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.chat.ChannelPostData;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Brings the media of image and video posts into the local media cache, so their thumbnails can be
 * shown, and reports each post again, read fresh from the database, once its media is there. One
 * request per post runs at a time.
 */
class PostImageCacheHelper implements ElvavoMediaUtil.MediaUtilGetEmbeddedDataCallback {

    private final PostProvider provider;

    private WeakReference<PostLoadCallback> callback = new WeakReference<>(null);

    /**
     * Keys of the posts whose media is being fetched.
     */
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

    PostImageCacheHelper(PostProvider provider) {
        this.provider = provider;
    }

    void setCallback(WeakReference<PostLoadCallback> callback) {
        this.callback = callback != null ? callback : new WeakReference<PostLoadCallback>(null);
    }

    /**
     * Fetches the post's media unless a fetch for it is already running. Posts without a key or
     * without remote media are skipped.
     */
    void cacheImage(PostData data) {
        if (data == null || TextUtils.isEmpty(data.getPostKeyValue()) || TextUtils.isEmpty(data.getResourceId())) {
            return;
        }
        if (!pending.add(data.getPostKeyValue())) {
            return;
        }
        ElvavoMediaUtil.getInstance().getEmbeddedDataForPost(data, this, data.getPostKeyValue(), new AtomicBoolean(false));
    }

    /**
     * Reads the post again on the service executor: one whose media is missing locally is fetched,
     * any other is reported as it is now.
     */
    void loadPostImage(final String postId) {
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                PostData data = readPost(postId);
                if (data == null) {
                    return;
                }
                if (data.getFileUrl() == null && data.getResourceId() != null) {
                    cacheImage(data);
                } else {
                    notifyLoaded(data);
                }
            }
        });
    }

    private PostData readPost(String postId) {
        DBChannelPostView view = ElvavoCCC.getChannelPostViewByLocalId(new ManagedObjectContext(), postId);
        return view != null ? new PostData(0, new ChannelPostData(view)) : null;
    }

    private void notifyLoaded(PostData data) {
        PostLoadCallback loadCallback = callback.get();
        if (loadCallback != null) {
            loadCallback.onPostLoaded(data.getPostKeyValue(), data);
        }
    }

    @Override
    public void onEmbeddedDataReady(Uri localFile, String messageId, Object reference) {
        final String postId = (String) reference;
        pending.remove(postId);
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                PostData data = readPost(postId);
                if (data != null) {
                    notifyLoaded(data);
                }
            }
        });
    }

    @Override
    public void onEmbeddedDataFailed(String messageId, Object reference) {
        pending.remove((String) reference);
        Log.warn("Post media could not be cached: " + reference + " in channel " + provider.channelId);
    }

    @Override
    public void onEmbeddedDataProgress(String messageId, Object reference, int pos, int total) {
    }
}
