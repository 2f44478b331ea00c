package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.Context;

import com.elvavo.elvavo.camera.VideoCameraHelper$VideoCompressionCallback;
import com.elvavo.elvavo.utils.ChatRoomUtil$UploadVideoInfo;

/**
 * getCompressionCallback is called on the background thread, once per task, before preparation.
 */
public interface PrepareVideoShareTask$EventListener {
	void onStart(Context context);

	void onVideoReady(Context context, ChatRoomUtil$UploadVideoInfo uploadInfo);

	void onFailure(Context context);

	VideoCameraHelper$VideoCompressionCallback getCompressionCallback();
}
