/*
 * Merges the listed per-item callback interfaces into one type, so a single listener can serve
 * each kind of post holder. It adds post actions too: showing a dialog, reporting, saving and
 * copying a post, and opening a URL.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

import android.app.Dialog;

import com.elvavo.elvavo.ui.channel.postload.PostData;

public interface ChannelPostContextualCallback extends
        AnimationItemCallback,
        AudioItemCallback,
        ForwardChannelCallback,
        ImageItemCallback,
        MusicFileItemCallback,
        MusicItemCallback,
        StickerItemCallback,
        TextItemCallback,
        VideoItemCallback,
        VoiceStickerItemCallback,
        YouTubeItemCallback {

    void showContextDialog(Dialog dialog);

    void onPostReport(PostData postData);

    void onPostSave(PostData postData);

    void onPostUrlClick(String url);

    void onPostCopy(PostData postData);

}
