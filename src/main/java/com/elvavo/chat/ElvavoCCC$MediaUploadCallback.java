/*
 * Acts as the upload listener for a media post and, once the upload finishes, saves the post and
 * its media item and publishes them. onComplete writes the URL and the optional expiry into the
 * item, saves both objects in a fresh context, then calls publishChannelPost with the caller's
 * listener. onError instead saves the post as failed delivery and reports the error code to the
 * listener on the main thread.
 */
package com.elvavo.chat;

import com.m800.sdk.IM800Message;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChannelPostMediaItem;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Map;

/**
 * Publishes a media post once its file is uploaded: the media item takes the download URL, file
 * id and expiry of the upload. A failed upload marks the post failed.
 */
class ElvavoCCC$MediaUploadCallback implements _ProgressListener
{
    private final DBChannelPost post;
    private final DBChannelPostMediaItem mediaItem;
    private final ElvavoCCC$PublishMessageResponseCallBack callback;

    ElvavoCCC$MediaUploadCallback(final DBChannelPost post, final DBChannelPostMediaItem mediaItem,
                                 final ElvavoCCC$PublishMessageResponseCallBack callback) {
        this.post = post;
        this.mediaItem = mediaItem;
        this.callback = callback;
    }

    /**
     * Start and progress are ignored, because only the end of the upload matters here.
     */
    @Override
    public void onStart(final UploadItem uploadItem, final long length) {
    }

    @Override
    public void onProgress(final long progress) {
    }

    /**
     * The message is the download URL.
     */
    @Override
    public void onComplete(final int code, final String message, final UploadItem targetItem, final Map<String, String> fileUrlPath) {
        final ManagedObjectContext moc = new ManagedObjectContext();
        mediaItem.setUrl(message);
        // With no map the expiry is left as it was. A map without an "expires" key sets the expiry
        // to null.
        if (fileUrlPath != null) {
            mediaItem.setExpiration(fileUrlPath.get("expires"));
        }
        moc.add(post);
        moc.add(mediaItem);
        // Saving before publishing means the stored media item already holds the URL when the post
        // is sent.
        moc.save();
        ElvavoCCC.publishChannelPost(new ChannelPostData(post, mediaItem), callback);
    }

    @Override
    public void onError(final int code, final UploadItem targetItem) {
        final ManagedObjectContext moc = new ManagedObjectContext();
        post.setStatus(IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED);
        moc.add(post);
        moc.save();
        if (callback != null) {
            final String localId = post.getLocalId();
            final ElvavoError error = ElvavoError.fromCode(code);
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onPublishError(localId, error, null);
                }
            });
        }
    }
}
