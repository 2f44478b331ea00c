package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper;
import com.elvavo.elvavo.ui.channel.postload.PostData;

/**
 * Supplies the media player callback and handles taps on music file posts.
 */
public interface MusicFileItemCallback extends BaseChannelItemCallback {
    MediaPlayerHelper.MediaPlayerCallback getMediaPlayerCallback();

    void onMusicFileClick(PostData postData);

    /**
     * A tap on the progress of a file being downloaded stops the download.
     */
    void onMusicFileProgressClick(PostData postData);
}
