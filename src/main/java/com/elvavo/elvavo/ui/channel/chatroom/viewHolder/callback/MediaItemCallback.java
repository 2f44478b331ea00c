/*
 * Thumbnail events plus selecting a media post and forwarding it.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

import com.elvavo.elvavo.ui.channel.postload.PostData;

public interface MediaItemCallback extends BaseThumbnailCallback {

    void onMediaItemSelect(PostData postData);

    void onAudioForward(PostData postData);
}
