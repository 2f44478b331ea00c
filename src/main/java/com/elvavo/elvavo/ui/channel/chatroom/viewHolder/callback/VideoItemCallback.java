/*
 * Adds to the media callbacks a click on a video post, passing the tapped view and its thumbnail
 * data.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

import android.view.View;

import com.elvavo.elvavo.ui.channel.chatroom.viewHolder.ChannelThumbnailHelper;
import com.elvavo.elvavo.ui.channel.postload.PostData;

public interface VideoItemCallback extends MediaItemCallback {

    void onVideoItemClick(PostData postData, View view, ChannelThumbnailHelper.ThumbnailData thumbnailData);

}
