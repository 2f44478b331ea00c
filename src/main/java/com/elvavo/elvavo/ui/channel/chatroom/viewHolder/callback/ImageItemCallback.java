package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

import android.view.View;

import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.ChannelThumbnailHelper;
import com.elvavo.elvavo.ui.channel.postload.PostData;

/**
 * An image tap passes the tapped view and its thumbnail data along with the post.
 */
public interface ImageItemCallback extends MediaItemCallback {

    void onImageItemClick(PostData postData, View view, ChannelThumbnailHelper.ThumbnailData thumbnailData);

    /**
     * The full image of the post is wanted on the device.
     */
    void onDownloadRequest(PostData postData);

    void onCancelDownload(PostData postData);

    /**
     * Stops sending the image of a post still being uploaded.
     */
    void onCancelUpload(String channelId, String postKey);

}
