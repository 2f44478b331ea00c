/*
 * Thumbnail events plus a tap on a post's media control button, which is passed as the view.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

import android.view.View;

import com.elvavo.elvavo.ui.channel.postload.PostData;

public interface YouTubeItemCallback extends BaseThumbnailCallback {

    void onYouTubeControlClick(PostData postData, View view);

}
