package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.Context;

import com.elvavo.elvavo.im.share.youtube.YoutubeItem;

/**
 * Called on the main thread: onStart, then onItemReady or onFallbackToId.
 */
public interface PrepareYouTubeShareTask$EventListener {
	void onStart(Context context);

	void onItemReady(Context context, YoutubeItem item);

	void onFallbackToId(Context context, String videoId);
}
