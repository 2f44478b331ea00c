package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Called on the main thread: onStart first, then onImageReady or onFailure.
 */
public interface PrepareImageShareTask$EventListener {
	void onStart(Context context);

	void onImageReady(Context context, File filePath, Bitmap bitmap, boolean original,
	                  String thumbnailPath);

	void onFailure(Context context);
}
